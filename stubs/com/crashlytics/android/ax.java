// Stand-in for the crash-reporting SDK's prompt settings: the dialog's texts, and whether the
// negative (d: don't send) and positive (f: always send) buttons show.
package com.crashlytics.android;

final class ax {
    final String a;
    final String b;
    final String c;
    final boolean d;
    final String e;
    final boolean f;
    final String g;

    ax(String title, String message, String sendButtonTitle, boolean showCancelButton, String cancelButtonTitle,
            boolean showAlwaysSendButton, String alwaysSendButtonTitle) {
        a = title;
        b = message;
        c = sendButtonTitle;
        d = showCancelButton;
        e = cancelButtonTitle;
        f = showAlwaysSendButton;
        g = alwaysSendButtonTitle;
    }
}
