package com.google.android.gms.ads.reward;

/**
 * Stand-in for AdMob's reward (no ad server here).
 */
public interface RewardItem {
    String getType();

    int getAmount();
}
