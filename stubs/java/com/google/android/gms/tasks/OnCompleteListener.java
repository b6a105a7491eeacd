package com.google.android.gms.tasks;

/** Stand-in for Play services' OnCompleteListener (sign-in service support, not rebuilt). */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
