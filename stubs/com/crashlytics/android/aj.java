// Stand-in for the crash-reporting SDK's prompt texts: title a(), message b(), and the neutral c(),
// positive d() and negative e() button labels.
package com.crashlytics.android;

final class aj {
    private final ax prompt;

    aj(ax prompt) {
        this.prompt = prompt;
    }

    String a() {
        return prompt.a;
    }

    String b() {
        return prompt.b;
    }

    String c() {
        return prompt.c;
    }

    String d() {
        return prompt.g;
    }

    String e() {
        return prompt.e;
    }
}
