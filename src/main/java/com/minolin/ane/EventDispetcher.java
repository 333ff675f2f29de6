/*
 * Forwards reward and survey callbacks from the survey SDK to the extension context as
 * asynchronous status events, each named after its callback. The constructor captures whatever
 * context the bridge holds at that moment and registers itself as both listeners, so the context
 * must be set before a dispatcher is built.
 */
package com.minolin.ane;

import com.adobe.fre.FREContext;
import com.fenlania.sdk.MinoLin;
import com.fenlania.sdk.MinoLinOnRewardListener;
import com.fenlania.sdk.MinoLinSurveyListener;

import java.util.Locale;

public class EventDispetcher implements MinoLinOnRewardListener, MinoLinSurveyListener {

    private FREContext sExtensionContext;

    public EventDispetcher() {
        sExtensionContext = TRAneBridge.getExtensionContext();
        MinoLin.getInstance().setOnRewardListener(this);
        MinoLin.getInstance().setSurveyListener(this);
    }

    @Override
    public void onDidReceiveReward(int reward, String transactionIdentifier, String currencyName, int placementCategory,
                                   String meta) {
        // Joins the five values with "|" in parameter order. Reward 50, transaction "t1", currency
        // "coins", category 2 and meta "m" give "50|t1|coins|2|m".
        String myStringCode = String.format(Locale.getDefault(),
                "%d"
                        + "|%s"
                        + "|%s"
                        + "|%d"
                        + "|%s", reward, transactionIdentifier, currencyName, placementCategory, meta);
        sExtensionContext.dispatchStatusEventAsync("onDidReceiveReward", myStringCode);
    }

    @Override
    public void onSurveyAvailable() {
        sExtensionContext.dispatchStatusEventAsync("onSurveyAvailable", "");
    }

    @Override
    public void onSurveyNotAvailable() {
        sExtensionContext.dispatchStatusEventAsync("onSurveyNotAvailable", "");
    }

    @Override
    public void onSurveyModalOpened() {
        sExtensionContext.dispatchStatusEventAsync("onSurveyModalOpened", "");
    }

    @Override
    public void onSurveyModalClosed() {
        sExtensionContext.dispatchStatusEventAsync("onSurveyModalClosed", "");
    }


}
