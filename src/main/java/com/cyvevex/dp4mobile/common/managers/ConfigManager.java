package com.cyvevex.dp4mobile.common.managers;

import android.view.View;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.config.office.OfficeLocation;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;

/**
 * The controller the screens hand their commands to. The installed implementation decides on
 * which thread a command runs by overriding handleCommand; the screens call onCommand.
 */
public abstract class ConfigManager implements View.OnClickListener {
    public static ConfigManager instance;

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Entry point for a command chosen on screen; goes through the (overridden) handleCommand.
     */
    public void onCommand(int commandId) {
        handleCommand(commandId);
    }

    public void handleCommand(int commandId) {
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
