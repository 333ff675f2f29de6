// Stand-in for the survey SDK's reward listener: told of each reward a finished survey earns.
package com.fenlania.sdk;

public interface MinoLinOnRewardListener {
    void onDidReceiveReward(int reward, String transactionIdentifier, String currencyName, int placementCategory, String meta);
}
