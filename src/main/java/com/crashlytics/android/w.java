package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class w
    implements G
{

    w(Crashlytics crashlytics, Context context)
    {
        b = crashlytics;
        a = context;
    }

    @Override
    public final Object a(aO report)
    {
        // Without an Activity to show on, or when m() is false, this always answers true.
        if ((a instanceof Activity) && b.m())
        {
            return Crashlytics.access$5500(b, (Activity)a, report.d());
        } else
        {
            return Boolean.valueOf(true);
        }
    }

    private Crashlytics b;
    private Context a;
}
