package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for Play in-app review's factory (store service, not rebuilt). */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
