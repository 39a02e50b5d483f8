package app.ui.views.main.screen.display.utils;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.cyvevex.dp4mobile.common.managers.ConfigManager;

/**
 * The session's inactivity timer while a screen with a session timeout is shown: once the user
 * has not touched the screen (ConfigManager.onUserActivity) for TIMEOUT_MILLIS since the start,
 * the listener is told, once. Runs on the context's main looper.
 */
public class SessionHelper implements Runnable {
    public static final long TIMEOUT_MILLIS = 5 * 60 * 1000;

    public interface Listener {
        void onSessionExpired();
    }

    private final Handler handler;
    private final Listener listener;
    private long startedAt;

    public SessionHelper(Context context, Listener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    public void start() {
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(this, TIMEOUT_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        long idle = SystemClock.uptimeMillis() - Math.max(startedAt, ConfigManager.getLastUserActivity());
        if (idle >= TIMEOUT_MILLIS) {
            listener.onSessionExpired();
        } else {
            handler.postDelayed(this, TIMEOUT_MILLIS - idle);
        }
    }
}
