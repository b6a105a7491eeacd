package com.google.firebase;

/** Stand-in for Firebase's FirebaseException (sign-in service, not rebuilt): the base of the phone-auth errors. */
public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
