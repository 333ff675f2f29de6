/*
 * Reports whether the SDK currently has a survey available, wrapped as a boolean object for the
 * caller.
 */
package com.minolin.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.fenlania.sdk.MinoLin;

public class IsSurveyAvailableFunction implements FREFunction {


    public IsSurveyAvailableFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject isSurveyAvailable = null;
        try {
            isSurveyAvailable = FREObject.newObject(MinoLin.getInstance().isSurveyAvailable());
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return isSurveyAvailable;
    }
}
