package com.cyvevex.dp4mobile.common.managers;

/**
 * Opens the app from an activation link: the link is handed to the controller, whose start
 * activates the session from it.
 */
public final class SessionActivator {

    private SessionActivator() {
    }

    public static void activate(String url) {
        ConfigManager.getInstance().setPendingUrl(url);
        ConfigManager.getInstance().onCommand(18);
    }
}
