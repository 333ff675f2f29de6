// Stand-in for the crash-reporting SDK's Crashlytics class: with prompting on, it asks through w
// before a report is sent and answers whether to send it. Sending itself (a network upload) is not
// rebuilt.
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

public class Crashlytics {
    private final G approver;
    private final boolean prompt;
    private volatile boolean alwaysSend;

    public Crashlytics(Context context, boolean prompt) {
        this.prompt = prompt;
        approver = new w(this, context);
    }

    /** Asks before sending a report, off the UI thread, and returns the answer. */
    public boolean sendReport() {
        ax settings = new ax("Send Crash Report?",
                "Looks like we crashed! Please help us fix the problem by sending a crash report.",
                "Send", true, "Don't Send", true, "Always Send");
        return Boolean.TRUE.equals(approver.a(new aO(settings)));
    }

    /** Whether to ask before sending: on unless the user chose to always send. */
    boolean m() {
        return prompt && !alwaysSend;
    }

    void setAlwaysSend() {
        alwaysSend = true;
    }

    static Object access$5500(Crashlytics crashlytics, Activity activity, ax settings) {
        F answer = new F();
        activity.runOnUiThread(new z(crashlytics, activity, answer, new aj(settings), settings));
        try {
            return Boolean.valueOf(answer.b());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Boolean.FALSE;
        }
    }

    static int access$4300(Crashlytics crashlytics, float density, int dips) {
        return (int) (dips * density + 0.5f);
    }
}
