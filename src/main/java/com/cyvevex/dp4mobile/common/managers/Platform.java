package com.cyvevex.dp4mobile.common.managers;

import android.content.res.Configuration;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.NotificationModel;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The push notifications the app was opened with or received while open. A notification's token
 * (the text the push carried) is the challenge key it is answered with; it concerns the token of
 * the current profile. The received ones wait in the session store's list (the chooser's list);
 * the one opened from the status bar is the current one; the selected one is handed to the
 * controller's next command (802).
 */
public final class Platform {
    private static NotificationModel currentNotification;
    /** Set when a selected notification waits for the controller (command 802). */
    private static boolean notificationPending;

    private Platform() {
    }

    /**
     * The notification of the token; kept in the list when asked, the list emptied first when it
     * is the first one of a new collection. Of the data beside the token, the secure-channel action
     * id ("action") is kept with it; the others stay the server's.
     */
    public static NotificationModel parseNotification(String token, HashMap<String, String> data, boolean keep,
            boolean first) {
        SessionInfo session = SessionManager.getSession();
        NotificationModel notification = new NotificationModel(session == null ? null : session.getSerialNumber(),
                token, token, data == null ? null : data.get("action"));
        ArrayList<NotificationModel> received = SessionManager.getStore().getNotifications();
        if (first) {
            received.clear();
        }
        if (keep) {
            received.add(notification);
        }
        return notification;
    }

    public static NotificationModel getCurrentNotification() {
        return currentNotification;
    }

    public static void setCurrentNotification(NotificationModel notification) {
        currentNotification = notification;
    }

    /**
     * Takes the notification out of the list and hands its challenge key and secure-channel action
     * id to the controller.
     */
    public static void selectNotification(NotificationModel notification) throws ControllerException {
        SessionManager.getStore().getNotifications().remove(notification);
        ContextDataManager.put(notification.getChallengeKey(), ContextDataManager.Type.CHALLENGE_KEY,
                ContextDataManager.Origin.NOTIFICATION);
        ContextDataManager.put(notification.getSecureChannelActionId(), ContextDataManager.Type.SECURE_CHANNEL_ACTION_ID,
                ContextDataManager.Origin.NOTIFICATION);
    }

    public static void setNotificationPending(boolean pending) {
        notificationPending = pending;
    }

    /** The notification handled is done with: none is current or waits any more. */
    public static void reset() {
        currentNotification = null;
        notificationPending = false;
    }

    /** A large screen or larger. */
    public static boolean isTablet() {
        return (DPMobileApplication.getCurrentActivity().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The header shows the theme's notification button only where notifications can be chosen
     * from, that is when the configuration enables the notification chooser.
     */
    public static boolean hasCaptionSupport() {
        return AppContext.getInstance().getNotificationSettings().isChooserEnabled();
    }
}
