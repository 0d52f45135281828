package com.google.android.gms.ads.reward;

/**
 * Stand-in for AdMob's rewarded video listener (no ad server here).
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();

    void onRewarded(RewardItem reward);
}
