// Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage: the data of one message,
// taken from the string extras it is built from. getData() hands out one mutable map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<String, String>();

    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (bundle.get(key) instanceof String) {
                    data.put(key, bundle.getString(key));
                }
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
