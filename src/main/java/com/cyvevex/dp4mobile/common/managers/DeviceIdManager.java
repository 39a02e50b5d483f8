package com.cyvevex.dp4mobile.common.managers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

/**
 * Device identity: the binding fingerprints, the device id and the installed app's version.
 */
public abstract class DeviceIdManager {
    public static DeviceIdManager instance;

    public abstract String getDeviceFingerprint(String deviceBindingType) throws ControllerException;

    public abstract String getAlternateDeviceFingerprint(String deviceBindingType) throws ControllerException;

    public abstract String getDeviceId();

    public abstract String getPreviousDeviceFingerprint() throws ControllerException;

    public abstract String getLegacyDeviceFingerprint() throws ControllerException;

    /** The version name of the installed app, null when its package cannot be read. */
    public String getVersion() {
        Context context = DPMobileApplication.getCurrentActivity();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
