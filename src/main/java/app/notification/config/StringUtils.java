package app.notification.config;

/**
 * Text helpers of the notification configuration.
 */
public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
