package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

/**
 * Device identity: the binding fingerprints and the device id.
 */
public abstract class DeviceIdManager {
    public static DeviceIdManager instance;

    public abstract String getDeviceFingerprint(String deviceBindingType) throws ControllerException;

    public abstract String getAlternateDeviceFingerprint(String deviceBindingType) throws ControllerException;

    public abstract String getDeviceId();

    public abstract String getPreviousDeviceFingerprint() throws ControllerException;

    public abstract String getLegacyDeviceFingerprint() throws ControllerException;
}
