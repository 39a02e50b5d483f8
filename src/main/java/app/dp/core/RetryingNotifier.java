/*
 * Requests a push notification token on a background thread and retries after each failure with a
 * doubling wait until a request succeeds. On success the registration message goes to
 * onRegistered. The wait lives in retryDelay, which all retries of this instance share and nothing
 * resets, so a later startRetrying continues from the last delay.
 */
package app.dp.core;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.notification.client.TokenRequester;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import com.cyvevex.dp4mobile.common.managers.PushNotificationManager;

public class RetryingNotifier extends PushNotificationManager {
    private final Context context;
    /**
     * The first wait is 500 ms and the nth is 500 × 2^(n−1) ms, e.g. 500, 1000, 2000, with no
     * upper bound.
     */
    private long retryDelay = 500;

    public RetryingNotifier(Context context) {
        this.context = context;
    }

    public static void install(Context context) {
        PushNotificationManager.instance = new RetryingNotifier(context);
    }

    @Override
    public void startRetrying() {
        // One callback object serves the first request and every retry.
        final TokenRequester.TokenCallback listener = new TokenRequester.TokenCallback() {
            @Override
            public void onSuccess(String registrationMessage) {
                onRegistered(registrationMessage);
            }

            @Override
            public void onFailure(NotificationSDKClientException e) {
                // After the wait, requestToken is called again with this same listener, on a new
                // thread, so the thread that delivered the failure is not held. An interrupt
                // skips the doubling but still retries.
                final TokenRequester.TokenCallback self = this;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(RetryingNotifier.this.retryDelay);
                            RetryingNotifier.this.retryDelay *= 2;
                        } catch (InterruptedException ignored) {
                        }
                        TokenRequester.requestToken(RetryingNotifier.this.context, self);
                    }
                }.start();
            }
        };
        new Thread() {
            @Override
            public void run() {
                TokenRequester.requestToken(RetryingNotifier.this.context, listener);
            }
        }.start();
    }
}
