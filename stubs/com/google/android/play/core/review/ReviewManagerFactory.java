package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.play.core.review.testing.FakeReviewManager;

/** Stand-in for Play In-App Review's ReviewManagerFactory. */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
