package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Stand-in for Google Sign-In's client (a sign-in service, not rebuilt): the sign-in screen's Intent and sign-out. */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("requestEmail", options.requestEmail).putExtra("serverClientId", options.serverClientId);
    }

    public void signOut() {
        GoogleSignIn.lastSignedIn = null;
    }
}
