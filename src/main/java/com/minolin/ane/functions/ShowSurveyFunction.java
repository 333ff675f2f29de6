/*
 * Asks the SDK instance to show a survey and returns nothing to the caller. Any exception is
 * logged as an error rather than thrown.
 */
package com.minolin.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.fenlania.sdk.MinoLin;

public class ShowSurveyFunction implements FREFunction {
    private static final String TAG = ShowSurveyFunction.class.getName();

    public ShowSurveyFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            MinoLin.getInstance().showSurvey();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return null;
    }

}
