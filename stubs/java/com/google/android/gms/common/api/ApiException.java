package com.google.android.gms.common.api;

/** Stand-in for Play services' ApiException (a sign-in service, not rebuilt): a failed call with its status code. */
public class ApiException extends Exception {
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
