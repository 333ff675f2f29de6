// Stand-in for the crash-reporting SDK's report approver: asked before a report is sent, it answers
// Boolean.TRUE to send it.
package com.crashlytics.android;

interface G {
    Object a(aO report);
}
