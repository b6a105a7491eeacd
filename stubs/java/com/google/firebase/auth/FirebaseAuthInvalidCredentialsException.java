package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (sign-in service, not rebuilt): a bad number or code. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
