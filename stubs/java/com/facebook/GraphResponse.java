package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse (a sign-in service, not rebuilt): the error of a Graph call, null when it worked. */
public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
