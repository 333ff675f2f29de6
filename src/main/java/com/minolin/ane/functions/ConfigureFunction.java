/*
 * Handles the configure call by storing the calling context in the bridge and reading the API
 * token from the first argument. Only when the context has an activity does it configure the SDK
 * and create the event dispatcher.
 */
package com.minolin.ane.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.fenlania.sdk.MinoLin;
import com.minolin.ane.TRAneBridge;

public class ConfigureFunction implements FREFunction {
    private static final String TAG = ConfigureFunction.class.getName();


    public ConfigureFunction() {
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        Log.i(TAG, "Call Configure function");
        // Any exception in this block, including a missing first argument, is logged and
        // swallowed, and the call returns null.
        try {
            TRAneBridge.setExtensionContext(context);
            String apiToken = args[0].getAsString();
            if (context.getActivity() != null) {
                MinoLin.configure(apiToken, context.getActivity());
                TRAneBridge.initEventDispatcher();
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }

        return null;
    }
}
