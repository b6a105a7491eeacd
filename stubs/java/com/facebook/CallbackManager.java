package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt): hands the result of the
 * log-in screen to the callback registered for its request code. A RESULT_OK result carries the signed-in
 * user's profile as the JSON extra "profile" (with its "id", as Graph answers it); a cancelled one calls onCancel, any other onError.
 */
public class CallbackManager {
    private final Map<Integer, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        if (callback == null)
            return false;
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            try {
                JSONObject profile = new JSONObject(data.getStringExtra("profile"));
                callback.onSuccess(new LoginResult(new AccessToken(profile)));
            } catch (JSONException | RuntimeException e) {
                callback.onError(new FacebookException("Log-in failed: " + e));
            }
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
