// Stand-in for androidx.core.app.NotificationCompat under the shrunk names the code calls; the
// builder and the big-text style hand on to android.app.Notification.Builder and its styles.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {

    public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

    public abstract static class Style {
        abstract Notification.Style platform();
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** bigText */
        public BigTextStyle g(CharSequence text) {
            style.bigText(text);
            return this;
        }

        @Override
        Notification.Style platform() {
            return style;
        }
    }

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        /** setDefaults */
        public Builder l(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** setPriority */
        public Builder s(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setSmallIcon */
        public Builder u(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setContentTitle */
        public Builder k(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setStyle(Style style) {
            builder.setStyle(style.platform());
            return this;
        }

        /** setContentText */
        public Builder j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setColor */
        public Builder h(int color) {
            builder.setColor(color);
            return this;
        }

        /** setAutoCancel */
        public Builder f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setContentIntent */
        public Builder i(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** build */
        public Notification b() {
            return builder.build();
        }
    }
}
