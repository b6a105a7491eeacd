package com.google.firebase.auth;

/** Stand-in for Firebase Auth's AuthResult (sign-in service, not rebuilt): the result of a sign-in. */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
