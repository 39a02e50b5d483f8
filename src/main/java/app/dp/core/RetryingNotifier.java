package app.dp.core;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.notification.client.a_2;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import com.cyvevex.dp4mobile.common.managers.PushNotificationManager;

/**
 * Push registration manager that registers again after every failure the SDK reports.
 */
public class RetryingNotifier extends PushNotificationManager {
    private final Context context;
    /**
     * Doubles after each failed attempt (500, 1000, 2000 ms and so on) and is never reset in this
     * class.
     */
    private int retryDelay = 500;

    public RetryingNotifier(Context context) {
        this.context = context;
    }

    public static void install(Context context) {
        PushNotificationManager.instance = new RetryingNotifier(context);
    }

    @Override
    public void startRetrying() {
        final a_2.a_3 listener = new a_2.a_3() {
            @Override
            public void a(String signature) {
                onRegistered(signature);
            }

            @Override
            public void b(NotificationSDKClientException e) {
                // After the wait, a_2.i is called again with this same listener. An interrupt
                // skips the doubling but still retries.
                try {
                    Thread.sleep(RetryingNotifier.this.retryDelay);
                    RetryingNotifier.this.retryDelay *= 2;
                } catch (InterruptedException ignored) {
                }
                a_2.i(RetryingNotifier.this.context, this);
            }
        };
        // The first call runs on a new thread so startRetrying() returns at once.
        new Thread() {
            @Override
            public void run() {
                a_2.i(RetryingNotifier.this.context, listener);
            }
        }.start();
    }
}
