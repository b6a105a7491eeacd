package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In's signed-in account (a sign-in service, not rebuilt): id, email and name. */
public class GoogleSignInAccount {
    private final String id, email, displayName;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
