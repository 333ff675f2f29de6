package com.crashlytics.android;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds and shows the report dialog; posted as a Runnable, so it runs wherever it is posted.
 */
final class z
    implements Runnable
{

    z(Crashlytics crashlytics, Activity activity, F callback, aj text, ax options)
    {
        b = crashlytics;
        c = activity;
        a = callback;
        d = text;
        e = options;
    }

    @Override
    public final void run()
    {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(c);
        android.content.DialogInterface.OnClickListener onclicklistener = new A(this);
        float density = c.getResources().getDisplayMetrics().density;
        int i = Crashlytics.access$4300(b, density, 5);
        TextView textview = new TextView(c);
        // 15 is 1|2|4|8, so web, email, phone and map text all become links.
        textview.setAutoLinkMask(15);
        textview.setText(d.b());
        textview.setTextAppearance(c, android.R.style.TextAppearance_Medium);
        textview.setPadding(i, i, i, i);
        textview.setFocusable(false);
        ScrollView scrollview = new ScrollView(c);
        scrollview.setPadding(Crashlytics.access$4300(b, density, 14), Crashlytics.access$4300(b, density, 2), Crashlytics.access$4300(b, density, 10), Crashlytics.access$4300(b, density, 12));
        scrollview.addView(textview);
        // Not cancelable: back or outside taps cannot dismiss it, so a button must be pressed.
        builder.setView(scrollview).setTitle(d.a()).setCancelable(false).setNeutralButton(d.c(), onclicklistener);
        // The neutral button is always present; the negative and positive ones only when their
        // options are set.
        if (e.d)
        {
            android.content.DialogInterface.OnClickListener onclicklistener1 = new B(this);
            builder.setNegativeButton(d.e(), onclicklistener1);
        }
        if (e.f)
        {
            android.content.DialogInterface.OnClickListener onclicklistener2 = new C(this);
            builder.setPositiveButton(d.d(), onclicklistener2);
        }
        // show() creates views, so this must run on the UI thread.
        builder.show();
    }

    private Activity c;
    final F a;
    final Crashlytics b;
    private aj d;
    private ax e;
}
