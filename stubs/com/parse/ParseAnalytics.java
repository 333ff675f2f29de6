// Stand-in for the Parse SDK's ParseAnalytics: it keeps every tracked app open's intent.
package com.parse;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class ParseAnalytics {
    private static final List<Intent> appOpens = new ArrayList<Intent>();

    private ParseAnalytics() {
    }

    public static void trackAppOpened(Intent intent) {
        appOpens.add(intent);
    }

    public static List<Intent> getTrackedAppOpens() {
        return appOpens;
    }
}
