// Stand-in for the survey-for-reward SDK's entry point. It keeps what it is told and calls the
// listeners on the UI thread as the service would: no survey is available before it is configured
// with a non-empty token; once configured, the survey listener hears whether one is; a shown survey
// opens the modal, rewards (a fresh transaction id, the placement identifier as meta) and closes it.
package com.fenlania.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class MinoLin {
    public static final int SURVEY_REWARD = 10;
    public static final String CURRENCY_NAME = "Coins";

    private static MinoLin instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String apiToken;
    private String uniqueUserIdentifier;
    private MinoLinOnRewardListener rewardListener;
    private MinoLinSurveyListener surveyListener;

    public static synchronized MinoLin getInstance() {
        if (instance == null) {
            instance = new MinoLin();
        }
        return instance;
    }

    public static void configure(String apiToken, Activity activity) {
        final MinoLin sdk = getInstance();
        sdk.apiToken = apiToken;
        if (!sdk.isSurveyAvailable()) {
            Log.e("MinoLin", "configure: an API token is required");
        }
        sdk.handler.post(new Runnable() {
            @Override
            public void run() {
                sdk.reportAvailability();
            }
        });
    }

    public void setOnRewardListener(MinoLinOnRewardListener listener) {
        rewardListener = listener;
    }

    public void setSurveyListener(MinoLinSurveyListener listener) {
        surveyListener = listener;
    }

    public void setUniqueUserIdentifier(String uniqueUserIdentifier) {
        this.uniqueUserIdentifier = uniqueUserIdentifier;
    }

    public String getUniqueUserIdentifier() {
        return uniqueUserIdentifier;
    }

    public boolean isSurveyAvailable() {
        return apiToken != null && apiToken.length() > 0;
    }

    public void showSurvey() {
        showSurvey("");
    }

    public void showSurvey(final String placementIdentifier) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isSurveyAvailable()) {
                    reportAvailability();
                    return;
                }
                if (surveyListener != null) surveyListener.onSurveyModalOpened();
                if (rewardListener != null) {
                    rewardListener.onDidReceiveReward(SURVEY_REWARD, UUID.randomUUID().toString(), CURRENCY_NAME, 0, placementIdentifier);
                }
                if (surveyListener != null) surveyListener.onSurveyModalClosed();
            }
        });
    }

    private void reportAvailability() {
        if (surveyListener == null) return;
        if (isSurveyAvailable()) {
            surveyListener.onSurveyAvailable();
        } else {
            surveyListener.onSurveyNotAvailable();
        }
    }
}
