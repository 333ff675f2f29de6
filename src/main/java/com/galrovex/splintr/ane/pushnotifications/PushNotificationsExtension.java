package com.galrovex.splintr.ane.pushnotifications;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PushNotificationsExtension implements FREExtension {

    @Override
    public void initialize() {
    }

    /**
     * Every request gets a new PushNotificationsContext; the type string is ignored.
     */
    @Override
    public FREContext createContext(String contextType) {
        return new PushNotificationsContext();
    }

    @Override
    public void dispose() {
    }
}
