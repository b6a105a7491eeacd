package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's entry point (sign-in service, not rebuilt): holds the application context. */
public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
