/*
 * Builds and shows an alert dialog on the given activity, with a scrollable, link-enabled text
 * body and one to three buttons whose labels come from text. Run it on the activity's UI thread,
 * since show() opens a window.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

final class z
    implements Runnable
{

    z(Crashlytics crashlytics, Activity activity, F callback, aj text, ax options)
    {
        b = crashlytics;
        this.activity = activity;
        a = callback;
        this.text = text;
        this.options = options;
    }

    @Override
    public final void run()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        // The Crashlytics helper turns the display density and a base value into a padding size;
        // the same helper sizes the scroll view's four sides below.
        int padding = Crashlytics.access$4300(b, density, 5);
        TextView textview = new TextView(activity);
        // Web, email, phone and map text all become links.
        textview.setAutoLinkMask(Linkify.ALL);
        textview.setText(text.b());
        textview.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        textview.setPadding(padding, padding, padding, padding);
        textview.setFocusable(false);
        ScrollView scrollview = new ScrollView(activity);
        scrollview.setPadding(Crashlytics.access$4300(b, density, 14), Crashlytics.access$4300(b, density, 2), Crashlytics.access$4300(b, density, 10), Crashlytics.access$4300(b, density, 12));
        scrollview.addView(textview);
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so it
        // only closes through a button. The neutral button is added every time.
        builder.setView(scrollview).setTitle(text.a()).setCancelable(false).setNeutralButton(text.c(), new A(this));
        // The negative and positive buttons are optional, switched on by options.d and options.f;
        // with both false the dialog has only the neutral button.
        if (options.d)
        {
            builder.setNegativeButton(text.e(), new B(this));
        }
        if (options.f)
        {
            builder.setPositiveButton(text.d(), new C(this));
        }
        builder.show();
    }

    private Activity activity;
    /**
     * a and b are package-visible rather than private, so other classes in this package can read
     * them through this instance.
     */
    final F a;
    final Crashlytics b;
    private aj text;
    private ax options;
}
