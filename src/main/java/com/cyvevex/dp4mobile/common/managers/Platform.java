package com.cyvevex.dp4mobile.common.managers;

/**
 * What the platform the app runs on offers.
 */
public final class Platform {

    /**
     * The header shows the theme's notification button only where notifications can be chosen
     * from, that is when the configuration enables the notification chooser.
     */
    public static boolean hasCaptionSupport() {
        return AppContext.getInstance().getNotificationSettings().isChooserEnabled();
    }
}
