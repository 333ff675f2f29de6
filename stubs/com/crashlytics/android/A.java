// Stand-in for the crash-reporting SDK's neutral button listener: send the report.
package com.crashlytics.android;

import android.content.DialogInterface;

final class A implements DialogInterface.OnClickListener {
    private final z dialog;

    A(z dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        dialog.a.a(true);
        di.dismiss();
    }
}
