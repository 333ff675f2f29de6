/*
 * Serves as the native extension entry point and keeps static state shared with the function
 * classes: the current extension context and the event dispatcher. Each created context exposes a
 * fixed set of named functions. Configure stores the context here and then asks for the
 * dispatcher, which reads the context back through the getter.
 */
package com.minolin.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.minolin.ane.functions.ConfigureFunction;
import com.minolin.ane.functions.IsSurveyAvailableFunction;
import com.minolin.ane.functions.SetUniqueUserIdentifierFunction;
import com.minolin.ane.functions.ShowSurveyFunction;
import com.minolin.ane.functions.ShowSurveyWithIdentifierFunction;

import java.util.HashMap;
import java.util.Map;

public class TRAneBridge implements FREExtension {
    /**
     * Null until configure sets it, and the dispatcher copies it only once, when it is
     * constructed.
     */
    private static FREContext sExtensionContext;
    private static final String TAG = TRAneBridge.class.getName();
    /**
     * Holds the latest dispatcher, and each initEventDispatcher call replaces it with a new one
     * that registers itself as the listener again.
     */
    private static EventDispetcher sEventDispetcher;

    public static FREContext getExtensionContext() {
        return sExtensionContext;
    }

    public static void setExtensionContext(FREContext extensionContext) {
        sExtensionContext = extensionContext;
    }

    public static void initEventDispatcher() {
        sEventDispetcher = new EventDispetcher();
    }

    @Override
    public void initialize() {
        Log.i(TAG, "Extension initialized.");
    }

    @Override
    public FREContext createContext(String s) {
        Log.i(TAG, "createContext");
        return new TRAneContext();
    }

    @Override
    public void dispose() {

    }

    private static class TRAneContext extends FREContext {

        @Override
        public void dispose() {

        }

        @Override
        public Map<String, FREFunction> getFunctions() {
            // Builds a fresh map on each call, keyed by the names the caller uses to invoke the
            // matching function.
            Map<String, FREFunction> functionMap = new HashMap<>();
            functionMap.put("configure", new ConfigureFunction());
            functionMap.put("isSurveyAvailable", new IsSurveyAvailableFunction());
            functionMap.put("showSurveyWithIdentifier", new ShowSurveyWithIdentifierFunction());
            functionMap.put("showSurvey", new ShowSurveyFunction());
            functionMap.put("setUniqueUserIdentifier", new SetUniqueUserIdentifierFunction());
            Log.i(TAG, "function map123");
            return functionMap;
        }
    }
}
