package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase Cloud Messaging's message (a push service, not rebuilt): the data payload of a push. */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras != null)
            for (String key : extras.keySet())
                if (extras.get(key) instanceof String)
                    data.put(key, extras.getString(key));
    }

    public Map<String, String> getData() {
        return data;
    }
}
