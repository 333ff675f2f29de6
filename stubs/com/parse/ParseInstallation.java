// Stand-in for the Parse SDK's ParseInstallation: this device's installation, which keeps whether
// it was saved.
package com.parse;

public class ParseInstallation {
    private static final ParseInstallation currentInstallation = new ParseInstallation();
    private boolean saved;

    public static ParseInstallation getCurrentInstallation() {
        return currentInstallation;
    }

    public void saveInBackground() {
        saved = true;
    }

    public boolean isSaved() {
        return saved;
    }
}
