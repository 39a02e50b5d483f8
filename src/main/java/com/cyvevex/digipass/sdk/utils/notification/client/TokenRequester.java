/*
 * Obtains a Firebase instance-ID token, encodes it with RegistrationPayload and delivers it
 * through a callback. It also reads back the extras that NotificationIntentService puts on the
 * intent it launches. requestToken runs its precondition checks in a fixed order and reports the
 * first one that fails, then asks Firebase asynchronously and answers from the completion
 * listener. The static extra readers share their keys with
 * NotificationIntentService.dispatchNotification.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.notification.config.ConfigLoader;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import fylsn.d_2;

import java.util.HashMap;

public class TokenRequester {

    /**
     * Checks only the active network and requires it to advertise internet capability; with no
     * active network the answer is false.
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    private static Boolean hasInternetCapability(ConnectivityManager connMgr) {
        Network nw = connMgr.getActiveNetwork();
        if (nw != null) {
            NetworkCapabilities actNw = connMgr.getNetworkCapabilities(nw);
            return actNw != null && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        return Boolean.FALSE;
    }

    private static boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // 0 is ConnectionResult.SUCCESS, so any other status, such as missing or outdated Play
        // services, counts as unavailable.
        return googleApiAvailability.isGooglePlayServicesAvailable(context) == 0;
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(d_2.a(1820));
        if (connectivityManager == null) {
            return false;
        }
        // Below API level M the older NetworkInfo connection state is used, because
        // getActiveNetwork does not exist there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isActiveNetworkConnected(connectivityManager);
        } else {
            return hasInternetCapability(connectivityManager);
        }
    }

    private static boolean isActiveNetworkConnected(ConnectivityManager connectivityManager) {
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static HashMap<String, String> getDataExtras(Intent intent) throws NotificationSDKClientException {
        if (intent == null) {
            throw new NotificationSDKClientException(-5454);
        }
        // NotificationIntentService stores the parameter map as a Serializable HashMap, so it is
        // read back with the same type.
        final HashMap<String, String> dataMap = (HashMap<String, String>) intent.getSerializableExtra(d_2.a(238));
        if (dataMap == null) {
            throw new NotificationSDKClientException(-5455);
        }
        return dataMap;
    }

    public static boolean getBooleanFlag(Intent intent) {
        // Defaults to false when the extra is absent, the same value the notification path stores.
        return intent.getBooleanExtra(d_2.a(240), false);
    }

    /**
     * Reports false when the intent is null or lacks the body extra, and wraps any other exception
     * as -5450 with its cause.
     */
    public static boolean hasToken(Intent intent) throws NotificationSDKClientException {
        try {
            getTokenExtra(intent);
            return true;
        } catch (NotificationSDKClientException e) {
            return false;
        } catch (Exception e2) {
            throw new NotificationSDKClientException(-5450, e2);
        }
    }

    public static String getTokenExtra(Intent intent) throws NotificationSDKClientException {
        if (intent == null) {
            throw new NotificationSDKClientException(-5454);
        }
        String token = intent.getStringExtra(d_2.a(237));
        if (token == null) {
            throw new NotificationSDKClientException(-5455);
        }
        return token;
    }

    /**
     * The callback must be non-null. Checks run in this order: null context (-5457), no network
     * (-5456), missing configuration (-5459), Play services unavailable (-5458). Each failure
     * returns after a single onFailure call.
     */
    public static void requestToken(Context context, final TokenCallback callback) {
        if (context == null) {
            callback.onFailure(new NotificationSDKClientException(-5457));
            return;
        }
        if (!isNetworkAvailable(context)) {
            callback.onFailure(new NotificationSDKClientException(-5456));
            return;
        }
        if (!ConfigLoader.isConfigured(context)) {
            callback.onFailure(new NotificationSDKClientException(-5459));
            return;
        }
        if (!isPlayServicesAvailable(context)) {
            callback.onFailure(new NotificationSDKClientException(-5458));
            return;
        }
        try {
            FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
            instanceId.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // A failed instance-ID task reports -5460.
                    if (!task.isSuccessful()) {
                        callback.onFailure(new NotificationSDKClientException(-5460));
                        return;
                    }
                    String newToken;
                    try {
                        InstanceIdResult result = task.getResult();
                        newToken = result.getToken();
                    } catch (NullPointerException npe) {
                        callback.onFailure(new NotificationSDKClientException(-5461));
                        return;
                    }
                    RegistrationPayload rr = new RegistrationPayload();
                    rr.setToken(newToken);
                    try {
                        callback.onSuccess(rr.buildMessage());
                    } catch (NotificationSDKClientException ne) {
                        // The error code from buildMessage is kept, but its cause is not passed
                        // on.
                        callback.onFailure(new NotificationSDKClientException(ne.getErrorCode()));
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown synchronously while getting the instance or registering the
            // listener report -5460 with the cause.
            callback.onFailure(new NotificationSDKClientException(-5460, e));
        }
    }

    /**
     * onSuccess receives the string from RegistrationPayload.buildMessage. On the asynchronous
     * path, either call comes from the Task completion listener, which Play services runs on the
     * main thread.
     */
    public interface TokenCallback {
        void onSuccess(String data);
        void onFailure(NotificationSDKClientException exception);
    }

}
