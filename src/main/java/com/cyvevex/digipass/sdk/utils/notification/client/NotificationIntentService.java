/*
 * Turns Firebase Cloud Messaging data messages into either a directly started activity or a posted
 * notification. onMessageReceived strips the reserved keys out of the data map, resolves an int id
 * and passes the rest as parameters to dispatchNotification. That method builds one
 * package-restricted Intent and starts it at once if ConfigLoader enables this and the process is
 * foreground or visible; otherwise buildNotification wraps the Intent in a PendingIntent. A
 * NotificationSDKClientException from ConfigLoader ends in a log entry, and the message is
 * dropped.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.notification.config.ConfigLoader;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NotificationIntentService extends FirebaseMessagingService {

    public static final String LOG_TAG = NotificationIntentService.class.getName();

    /**
     * Reads this process's own importance. Foreground and visible both count, so an app that is
     * visible but not focused still takes the direct-start path.
     */
    private boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * The cast keeps only the low 32 bits of the UUID's upper 64-bit half, so 0x0000000100000005
     * becomes 5. The id is random over the whole int range and can be negative.
     */
    private int generateNotificationId() {
        UUID guid = UUID.randomUUID();
        return (int) guid.getMostSignificantBits();
    }

    /**
     * A small-icon id of 0 means none is configured, so the general icon id is used.
     */
    private int getNotificationIcon(Context context) throws NotificationSDKClientException {
        int iconResID = ConfigLoader.getInstance(context).getSmallIconResId();
        if (iconResID != 0) {
            return iconResID;
        }
        return ConfigLoader.getInstance(context).getIconResId();
    }

    /**
     * From API level O on, each call makes sure two channels exist: appId at default importance,
     * and appId followed by d_2.a(234) at high importance. silence selects the second one, and
     * channels that already exist are left as they are.
     */
    private Notification buildNotification(Intent notificationIntent, String appId, String title, String bigText,
                                           boolean silence, int intParamsNotificationId, Context context) throws NotificationSDKClientException {

        Notification notification;
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String defaultAppId = appId + fylsn.d_2.a(234);
            createNotificationChannel(context, appId, NotificationManager.IMPORTANCE_DEFAULT);
            createNotificationChannel(context, defaultAppId, NotificationManager.IMPORTANCE_HIGH);
            builder = new NotificationCompat.Builder(context, silence ? defaultAppId : appId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setDefaults(Notification.DEFAULT_ALL);
        if (silence) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        // small icon to display on panel
        builder.setSmallIcon(getNotificationIcon(context));
        // set content title
        builder.setContentTitle(title);
        // set default sound
        builder.setSound(soundUri);
        // expanded text style
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(bigText);
        builder.setStyle(bigTextStyle);
        // set content text
        builder.setContentText(bigText);
        // set notification color
        builder.setColor(ConfigLoader.getInstance(context).getColor());
        builder.setAutoCancel(true);
        // the intent we want to launch from the notification
        builder.setContentIntent(PendingIntent.getActivity(context, intParamsNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notification = builder.build();

        return notification;
    }

    /**
     * Reading and then removing leaves only caller-defined keys for the parameter map; a missing
     * key yields null.
     */
    private String removeEntry(Map<String, String> data, String key) {
        String value = data.get(key);
        data.remove(key);
        return value;
    }

    private void postNotification(Context context, int notificationId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(fylsn.d_2.a(235));
        // Tag plus id identify a notification, so reusing an id replaces the one already shown.
        notificationManager.notify(fylsn.d_2.a(236), notificationId, notification);
    }

    private void dispatchNotification(Context context, int notificationId, String title, String bigText, String body,
                                      String appId, boolean silence, HashMap<String, String> notificationParams) {

        try {
            // preparing the intent
            String activityName = ConfigLoader.getInstance(context).getAppId();
            Intent notificationIntent = new Intent();
            // The configured app id becomes the intent type. Together with the action from
            // d_2.a(239), it is what the receiving activity's intent filter has to match.
            notificationIntent.setType(activityName);
            // Only this app's own activity takes the message.
            notificationIntent.setPackage(context.getPackageName());
            // TokenRequester reads these extras back under the same keys: getTokenExtra takes the
            // body, getDataExtras takes the parameter map, and getBooleanFlag takes the flag set
            // below.
            notificationIntent.putExtra(fylsn.d_2.a(237), body);
            notificationIntent.putExtra(fylsn.d_2.a(238), notificationParams);
            notificationIntent.setAction(fylsn.d_2.a(239));

            boolean isNotificationShown = ConfigLoader.getInstance(context).isEnabled();
            if (isNotificationShown && isAppInForeground()) {
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The flag is true only on this direct-start path; the notification path stores
                // false.
                notificationIntent.putExtra(fylsn.d_2.a(240), true);
                startActivity(notificationIntent);
            } else {
                notificationIntent.putExtra(fylsn.d_2.a(240), false);
                postNotification(context, notificationId, buildNotification(notificationIntent, appId, title, bigText, silence, notificationId, context));
            }
        } catch (NotificationSDKClientException notificationSDKClientException) {
            Log.w(LOG_TAG, fylsn.d_2.a(241) + notificationSDKClientException.getErrorCode());
            // RegistrationPayload and TokenRequester.hasToken attach an underlying cause under
            // -5450, so for that code the cause's message is logged too.
            if (notificationSDKClientException.getErrorCode() == -5450) {
                Throwable cause = notificationSDKClientException.getCause();
                if (cause != null) {
                    Log.w(LOG_TAG, cause.getMessage());
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(Context context, String appId, int notificationImportance) throws NotificationSDKClientException {
        NotificationManager nm = (NotificationManager) context.getSystemService(fylsn.d_2.a(242));
        if (nm.getNotificationChannel(appId) == null) {
            String title = ConfigLoader.getInstance(context).getTitle();
            NotificationChannel channel = new NotificationChannel(appId, title, notificationImportance);
            channel.setDescription(ConfigLoader.getInstance(context).getFooter());
            channel.enableVibration(true);
            nm.createNotificationChannel(channel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        String notificationId = removeEntry(data, fylsn.d_2.a(243));
        String title = removeEntry(data, fylsn.d_2.a(244));
        String bigText = removeEntry(data, fylsn.d_2.a(245));
        String body = removeEntry(data, fylsn.d_2.a(246));
        String silenceStr = removeEntry(data, fylsn.d_2.a(247));
        // Calling equals on the constant makes a missing silence entry simply false.
        boolean silence = fylsn.d_2.a(248).equals(silenceStr);

        int intParamsNotificationId;
        // A missing or empty id, or the explicit value -1, gets a random id from
        // generateNotificationId. Any other value must parse as a decimal int.
        if (ByteStringUtils.isNullOrEmpty(notificationId)) {
            intParamsNotificationId = generateNotificationId();
        } else {
            intParamsNotificationId = Integer.parseInt(notificationId);
            if (intParamsNotificationId == -1) {
                intParamsNotificationId = generateNotificationId();
            }
        }

        // Messages lacking a title, big text or body are dropped without notice. The leftover data
        // is copied into a HashMap because it travels as a Serializable extra and getDataExtras
        // casts it back to HashMap.
        if (title != null && bigText != null && body != null) {
            dispatchNotification(getBaseContext(), intParamsNotificationId, title, bigText, body, getPackageName(),
                    silence, new HashMap<String, String>(data));
        }
    }

}
