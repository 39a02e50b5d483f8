package com.cyvevex.dp4mobile.common.managers;

/**
 * Registers the app for push messages. The installed implementation gets the registration
 * message from the notification SDK and hands it to {@link #onRegistered(String)}.
 */
public abstract class PushNotificationManager {

    public static PushNotificationManager instance;

    /**
     * The latest registration message (hex), null until a registration succeeds.
     */
    protected volatile String registration;

    public abstract void startRetrying();

    public void onRegistered(String payload) {
        this.registration = payload;
    }
}
