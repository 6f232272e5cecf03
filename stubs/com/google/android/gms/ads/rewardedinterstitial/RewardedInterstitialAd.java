package com.google.android.gms.ads.rewardedinterstitial;

/**
 * Stand-in for Google Mobile Ads (AdMob) RewardedInterstitialAd. The project uses it as a type
 * only; no ad is ever loaded.
 */
public abstract class RewardedInterstitialAd {
}
