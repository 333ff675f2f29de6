// Stand-in for the crash-reporting SDK's answer holder: the dialog sets the answer, and the thread
// that asked waits for it.
package com.crashlytics.android;

import java.util.concurrent.CountDownLatch;

final class F {
    private final CountDownLatch pressed = new CountDownLatch(1);
    private volatile boolean send;

    void a(boolean send) {
        this.send = send;
        pressed.countDown();
    }

    boolean b() throws InterruptedException {
        pressed.await();
        return send;
    }
}
