/*
 * Activity that counts down durationMillis and then asks adCallback to show a loaded rewarded
 * interstitial ad. If the ad is not ready, it reports the failure and the same timer starts over.
 * Pausing always marks the activity as paused, even before any countdown exists, so the first
 * resume starts the countdown. Later resumes restart it at full length until rewardGranted is set.
 */
package com.lp.overseas.sdk.view.ui.adview;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import c.c.a.a.reward.RewardedInterstitialListener;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

public class RewardedInterstAdView extends FragmentActivity {
    private CountDownTimer countDownTimer;
    private boolean rewardGranted = false;
    private boolean isPaused = false;
    private RewardedInterstitialAd rewardedInterstitialAd;
    long remainingSeconds ;
    Activity activity;

    long durationMillis;
    RewardedInterstitialListener adCallback;

    /**
     * Cancels any previous timer first, so at most one countdown runs at a time.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 2500 ms left gives 2 + 1 = 3 seconds.
                remainingSeconds = millisUntilFinished / 1000 + 1;
            }

            @Override
            public void onFinish() {
                // onAdClosed is reported at every countdown end, whether or not the ad is ready.
                adCallback.onAdClosed("插頁式激勵廣告倒計時結束");
                if (rewardedInterstitialAd != null) {
                    rewardGranted = true;
                    adCallback.showRewardedInterstitial("插頁式激勵廣告加載成功",rewardedInterstitialAd,activity);

                } else {
                    adCallback.onAdFailed("插頁式激勵廣告未完成加載,重新開始倒計時");
                    Log.d("ald_game_admob", "The rewarded interstitial ad wasn't ready yet.");
                    // start() reruns this timer for the full durationMillis, so the readiness
                    // check repeats each period.
                    start(); // 重新开始计时

                }



            }
        };

        countDownTimer.start();
    }
    private void pauseCountdown() {
        // The first pause has no countdown to cancel; resume then starts it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        isPaused = true;
    }

    /**
     * Always restarts from the full durationMillis; remainingSeconds is not used.
     */
    private void resumeCountdown() {
        startCountdown();
        isPaused = false;
    }

    @Override
    public void onPause() {

        super.onPause();
        pauseCountdown();
    }

    @Override
    public void onResume() {

        super.onResume();
        // rewardGranted blocks any restart once the ad has been passed to adCallback.
        if (!rewardGranted && isPaused) {
            resumeCountdown();

        }
    }

}
