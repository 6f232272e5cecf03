/*
 * Ad callback that also receives a Google Mobile Ads RewardedAd and the activity to show it in.
 */
package c.c.a.a.reward;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardedAd;

public interface RewardedAdListener extends RewardListener {
    void showRewardedAd(String adId, RewardedAd rewardedAd, Activity activity);
}
