package com.google.android.play.core.tasks;

/** Stand-in for Play Core's OnCompleteListener (store service, not rebuilt). */
public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
