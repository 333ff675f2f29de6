// Stand-in for the crash-reporting SDK's positive button listener: always send, so this report is
// sent and later ones are sent without asking.
package com.crashlytics.android;

import android.content.DialogInterface;

final class C implements DialogInterface.OnClickListener {
    private final z dialog;

    C(z dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        dialog.b.setAlwaysSend();
        dialog.a.a(true);
        di.dismiss();
    }
}
