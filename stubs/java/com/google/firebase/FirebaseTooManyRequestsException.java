package com.google.firebase;

/** Stand-in for Firebase's FirebaseTooManyRequestsException (sign-in service, not rebuilt); the stand-in never throttles. */
public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
