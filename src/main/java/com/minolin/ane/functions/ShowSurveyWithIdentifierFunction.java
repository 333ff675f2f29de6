/*
 * Native function that asks the SDK singleton to show a survey for its first argument, read as a
 * string, and always returns null.
 */
package com.minolin.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.fenlania.sdk.MinoLin;

/**
 * Shows a survey through the SDK for the placement identifier in the first argument.
 */
public class ShowSurveyWithIdentifierFunction implements FREFunction {
    private static final String TAG = ShowSurveyWithIdentifierFunction.class.getName();

    public ShowSurveyWithIdentifierFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // A missing argument, an unreadable value or an SDK error is only logged, so the
        // ActionScript caller gets null either way.
        try {
            MinoLin.getInstance().showSurvey(args[0].getAsString());
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }

        return null;
    }

}
