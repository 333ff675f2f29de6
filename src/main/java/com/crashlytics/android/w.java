/*
 * Decides what a Crashlytics report callback returns: when the stored context is an Activity and
 * crashlytics.m() is true, it passes the activity and report.d() to a Crashlytics helper and
 * returns its result, otherwise Boolean.TRUE.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class w
    implements G
{

    w(Crashlytics crashlytics, Context context)
    {
        this.crashlytics = crashlytics;
        this.context = context;
    }

    @Override
    public final Object a(aO report)
    {
        if ((context instanceof Activity) && crashlytics.m())
        {
            return Crashlytics.access$5500(crashlytics, (Activity)context, report.d());
        } else
        {
            return Boolean.TRUE;
        }
    }

    private Crashlytics crashlytics;
    private Context context;
}
