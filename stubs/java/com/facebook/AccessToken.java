package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt): holds the profile that the log-in granted. */
public class AccessToken {
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
