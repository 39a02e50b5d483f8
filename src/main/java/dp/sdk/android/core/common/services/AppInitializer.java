package dp.sdk.android.core.common.services;

import android.os.Handler;
import android.os.Looper;

import com.cyvevex.digipass.mobile.android.core.ErrorDialog;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.PushNotificationManager;

/**
 * Starts the app's services: loads the configuration and starts the push registration. The start
 * runs from the application's onCreate before the last managers are installed, so the services
 * are started from the main looper, once onCreate has returned.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    AppContext.getInstance().load();
                } catch (ControllerException e) {
                    ErrorDialog.showError(e);
                }
                PushNotificationManager.instance.startRetrying();
            }
        });
    }
}
