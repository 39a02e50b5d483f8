package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.managers.tasks.RetryingSyncTask;
import com.cyvevex.dp4mobile.common.models.card.CardModel;
import com.cyvevex.dp4mobile.common.models.profile.Profile;

/**
 * Registers the app for push messages. The installed implementation gets the registration
 * message from the notification SDK and hands it to {@link #onRegistered(String)}.
 */
public abstract class PushNotificationManager {

    public static PushNotificationManager instance;

    public abstract void startRetrying();

    /**
     * The registration is reported to the server for each token (its card), with retries until the
     * server has taken it (RetryingSyncTask).
     */
    public void onRegistered(String payload) {
        for (Profile profile : SessionManager.getStore().getProfiles()) {
            if (profile.getSession() != null) {
                new RetryingSyncTask(new CardModel(payload), profile.getSession().getSerialNumber(), 1000)
                        .start(RetryingSyncTask.class.getName(), null, null);
            }
        }
    }
}
