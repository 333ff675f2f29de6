// Stand-in for the Parse SDK's Parse class: it keeps the app id and client key it is initialized with.
package com.parse;

import android.content.Context;

public final class Parse {
    private static String applicationId;
    private static String clientKey;

    private Parse() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
        Parse.applicationId = applicationId;
        Parse.clientKey = clientKey;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static String getClientKey() {
        return clientKey;
    }
}
