// Stand-in for the survey SDK's survey listener: told whether a survey is available and when the
// survey modal opens and closes.
package com.fenlania.sdk;

public interface MinoLinSurveyListener {
    void onSurveyAvailable();

    void onSurveyNotAvailable();

    void onSurveyModalOpened();

    void onSurveyModalClosed();
}
