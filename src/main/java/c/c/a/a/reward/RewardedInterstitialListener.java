/*
 * Ad callback that adds a hook receiving a Google Mobile Ads rewarded interstitial ad, its id and
 * the activity to show it in.
 */
package c.c.a.a.reward;

import android.app.Activity;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

public interface RewardedInterstitialListener extends RewardListener {
    void showRewardedInterstitial(String adId, RewardedInterstitialAd rewardedInterstitialAd, Activity activity);
}
