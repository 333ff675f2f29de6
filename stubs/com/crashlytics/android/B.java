// Stand-in for the crash-reporting SDK's negative button listener: don't send the report.
package com.crashlytics.android;

import android.content.DialogInterface;

final class B implements DialogInterface.OnClickListener {
    private final z dialog;

    B(z dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        dialog.a.a(false);
        di.dismiss();
    }
}
