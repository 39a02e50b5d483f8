package com.cyvevex.dp4mobile.common.managers;

import android.os.SystemClock;
import android.view.View;

import app.ui.controller.screen.host.ScreenHost;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.config.office.OfficeLocation;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.ScreenModel;

/**
 * The controller the screens hand their commands to. The installed implementation decides on
 * which thread a command runs by overriding handleCommand; the screens call onCommand.
 */
public abstract class ConfigManager implements View.OnClickListener {
    public static ConfigManager instance;
    private static long lastUserActivity;

    /** The screen the controller draws on. */
    protected ScreenHost screenHost;
    /** The screen shown last, until the session is reset. */
    protected ScreenModel currentScreen;
    /** The activation link the app was opened with, for the start to activate from. */
    protected String pendingUrl;

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Entry point for a command chosen on screen; goes through the (overridden) handleCommand.
     */
    public void onCommand(int commandId) {
        handleCommand(commandId);
    }

    /**
     * Runs a command; the installed implementation calls this off the UI thread. 18 shows the
     * start screen.
     */
    public void handleCommand(int commandId) {
        switch (commandId) {
            case 18:
                showStart();
                break;
        }
    }

    /**
     * The start screen of the current profile, or, while no profile is activated, the main menu
     * (which offers the activation).
     */
    public void showStart() {
        showScreen(SessionManager.getSession() != null ? ScreenBuilder.buildStartScreen()
                : ScreenBuilder.buildAccountListScreen());
    }

    /** Hands the screen to the host; it stays the current screen until the session is reset. */
    public void showScreen(ScreenModel screen) {
        currentScreen = screen;
        screenHost.displayScreen(screen);
    }

    public ScreenModel getCurrentScreen() {
        return currentScreen;
    }

    public void setScreenHost(ScreenHost host) {
        screenHost = host;
    }

    public void setPendingUrl(String url) {
        pendingUrl = url;
    }

    /** The pick of a choice is the command of its weight (17 OK, 0 cancel, ...). */
    public void selectChoice(int weight) {
        onCommand(weight);
    }

    /** A message closed by the user: the current screen is shown afresh. */
    public void onMessageCancelled() {
        if (currentScreen != null) {
            screenHost.displayScreen(currentScreen);
        }
    }

    /**
     * Forgets the current screen and the values handed between flows; restoring the state puts
     * the host back in its first state (0).
     */
    public void resetSession(boolean restoreState) {
        currentScreen = null;
        ContextDataManager.clear();
        if (restoreState && screenHost != null) {
            screenHost.setState(0);
        }
    }

    /** Before the app ends: the session is reset and the screen let go. */
    public void shutdown() {
        resetSession(false);
        screenHost = null;
    }

    /** The user touched the screen: the inactivity timeout starts again. */
    public static void onUserActivity() {
        lastUserActivity = SystemClock.uptimeMillis();
    }

    /** When the user last touched the screen (uptime milliseconds). */
    public static long getLastUserActivity() {
        return lastUserActivity;
    }

    public void handleSecondaryCommand(int commandId) {
    }

    public void cancelCommand() {
    }

    public void onOfficeLocationOpened() {
    }

    /** The device's id and the app's version. */
    public DeviceIdManager getDeviceInfo() {
        return DeviceIdManager.instance;
    }

    /** Configured: the screens also list hidden sections and show the values given to forms. */
    public boolean isShowAll() {
        return ScreenFlags.on("showAll");
    }

    /** Configured: how far ahead of now the timeout screen's date and time start. */
    public int getTimeoutSeconds() {
        return ScreenFlags.number("timeoutSeconds");
    }

    /** Configured: a menu entry is shown as a new option holding only the configured title. */
    public static boolean isOptionCopyEnabled() {
        return ScreenFlags.on("optionCopy");
    }

    public abstract String getExtraText();

    public abstract String getPrimaryText();

    public abstract String getSecondaryText();

    public abstract byte readConfigurationStatus() throws ControllerException;

    public abstract void incrementPendingCount();

    public abstract void resetPendingCount();

    public abstract boolean acquireIfIdle();

    public abstract void decrementPendingCount();

    public abstract boolean hasRequiredFeature();

    public abstract void openOfficeLocation(OfficeLocation officeLocation) throws ControllerException;
}
