package com.cyvevex.dp4mobile.common.models.config.geolocation;

/**
 * An area the app may be used in: its centre, the distance from it in meters and the altitude.
 */
public class AllowedLocation {
    private double latitude;
    private double longitude;
    private double radius;
    private double altitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public double getAltitude() {
        return altitude;
    }
}
