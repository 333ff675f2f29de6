// Stand-in for the Parse SDK's PushService: it keeps the activity class that a tapped push opens.
package com.parse;

import android.app.Activity;
import android.content.Context;

public final class PushService {
    private static Class<? extends Activity> defaultPushCallback;

    private PushService() {
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }

    public static Class<? extends Activity> getDefaultPushCallback() {
        return defaultPushCallback;
    }
}
