/*
 * Activity that counts down durationMillis and then asks adCallback to show the loaded rewarded
 * ad. If no ad has loaded yet, it reports a failure and restarts the countdown. Pausing the
 * activity cancels a running timer. Resuming after such a pause starts a fresh full-length
 * countdown, unless the reward was already granted.
 */
package com.lp.overseas.sdk.view.ui.adview;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import c.c.a.a.reward.RewardedAdListener;

import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardVideoAdView extends Activity {

    private CountDownTimer countDownTimer;
    private boolean isPaused = false;

    Activity activity;
    private RewardedAd rewardedAd;
    /**
     * Set once the ad is handed to adCallback, which stops onResume from restarting the countdown.
     */
    private boolean rewardGranted;
    long remainingSeconds ;
    long durationMillis;
    RewardedAdListener adCallback;

    private void pauseCountdown() {
        // Only a running countdown is paused, so resume restarts only what was started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            isPaused = true;
        }
    }

    /**
     * Restarts from the full durationMillis, not from remainingSeconds.
     */
    private void resumeCountdown() {
        startCountdown();
        isPaused = false;
    }

    public void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 4300 ms left gives 4 + 1 = 5 seconds, and exactly 4000 ms also gives
                // 5.
                remainingSeconds = millisUntilFinished / 1000 + 1;
            }

            @Override
            public void onFinish() {

                // onAdClosed fires at every countdown end, before the ad is checked.
                adCallback.onAdClosed("激勵廣告倒計時結束");
                if (rewardedAd!=null) {

                    rewardGranted=true;
                   adCallback.showRewardedAd("激勵廣告加載成功",rewardedAd,activity);

                } else {
                    Log.d("ald_game_admob", "The rewarded ad wasn't ready yet.");
                    adCallback.onAdFailed("激勵廣告未完成加載,重新開始倒計時");
                    // start() restarts this same timer for the full durationMillis, so the check
                    // repeats until the ad has loaded.
                    start(); // 重新开始计时

                }



            }


        };

        countDownTimer.start();
    }



    @Override
    public void onPause() {

        super.onPause();
        pauseCountdown();
    }

    @Override
    public void onResume() {

        super.onResume();
        if (!rewardGranted && isPaused) {
            resumeCountdown();

        }
    }
}
