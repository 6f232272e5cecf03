package com.google.android.play.core.review;

/** Stand-in for Play In-App Review's ReviewInfo. */
public class ReviewInfo {
    public int describeContents() {
        return 0;
    }
}
