package com.cyvevex.dp4mobile.common.managers;

import android.view.View;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.config.office.OfficeLocation;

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
