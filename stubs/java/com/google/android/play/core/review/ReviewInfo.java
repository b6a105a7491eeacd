package com.google.android.play.core.review;

/** Stand-in for Play in-app review's ReviewInfo (store service, not rebuilt). */
public class ReviewInfo {
}
