/*
 * Native function that passes its first argument, read as a string, to the SDK singleton as the
 * user id, and always returns null.
 */
package com.minolin.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.fenlania.sdk.MinoLin;

/**
 * Hands the SDK the user id in the first argument.
 */
public class SetUniqueUserIdentifierFunction implements FREFunction {
    private static final String TAG = SetUniqueUserIdentifierFunction.class.getName();

    public SetUniqueUserIdentifierFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // A missing argument, a non-string value or an SDK error is logged and swallowed, so the
        // caller never sees a failure.
        try {
            MinoLin.getInstance().setUniqueUserIdentifier(args[0].getAsString());
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }

        return null;
    }

}
