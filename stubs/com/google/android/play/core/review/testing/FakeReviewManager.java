package com.google.android.play.core.review.testing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * Stand-in for Play In-App Review's FakeReviewManager: the review flow completes without showing
 * a store page.
 */
public class FakeReviewManager implements ReviewManager {

    public FakeReviewManager(Context context) {
    }

    @Override
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<ReviewInfo>(new ReviewInfo(), null);
    }

    @Override
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("PlayReview", "review flow done");
        return new Task<Void>(null, null);
    }
}
