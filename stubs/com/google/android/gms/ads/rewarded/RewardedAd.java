package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for Google Mobile Ads (AdMob) RewardedAd. The project uses it as a type only; no ad is
 * ever loaded.
 */
public abstract class RewardedAd {
}
