/*
 * Abstract contract for checking whether the device position lies inside allowed locations;
 * callers reach the implementation through the static instance field, and the class holds no other
 * state.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.sdk.utils.geolocation.GeolocationSDKException;
import com.cyvevex.dp4mobile.common.models.config.geolocation.AllowedLocation;

import java.util.List;

/**
 * Geofence check of the device position.
 */
public abstract class GeolocationManager {
    /**
     * Null until an implementation is assigned, and read without synchronization.
     */
    public static GeolocationManager instance;

    public abstract boolean isLocationAvailable();

    public abstract boolean isInAllowedLocation(int locationType, int desiredAccuracy,
            List<AllowedLocation> allowedLocations) throws GeolocationSDKException;
}
