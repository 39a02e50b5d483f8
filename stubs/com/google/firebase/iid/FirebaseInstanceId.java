// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId. There is no Firebase server:
// the instance makes its registration token itself, once, from random bytes, and keeps it for as
// long as the app runs.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            byte[] bytes = new byte[105];
            new SecureRandom().nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
        return new Task<InstanceIdResult>(new InstanceIdResult(token), null);
    }
}
