/*
 * Exposes two native functions to ActionScript by name; the host finds each call's function in the
 * map that getFunctions returns and runs it.
 */
package com.galrovex.splintr.ane.pushnotifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationsContext extends FREContext {

    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Rebuilt, with new function objects, each time the host calls a function.
        Map<String, FREFunction> ret = new HashMap<String, FREFunction>();
        ret.put("registerPush", new C2DMRegisterFunction());
        ret.put("cancelLocalNotification", new CancelLocalNotificationFunction());
        return ret;
    }
}
