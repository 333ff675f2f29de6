// Stand-in for the crash-reporting SDK's pending crash report; d() is the prompt settings that
// come with it.
package com.crashlytics.android;

final class aO {
    private final ax prompt;

    aO(ax prompt) {
        this.prompt = prompt;
    }

    ax d() {
        return prompt;
    }
}
