package com.cyvevex.dp4mobile.common.models.config.geolocation;

/**
 * An area the app may be used in: its centre, the distance from it in meters and the altitude.
 */
public class AllowedLocation {
    private final double latitude;
    private final double longitude;
    private final double radius;
    private final double altitude;

    public AllowedLocation(double latitude, double longitude, double radius, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.altitude = altitude;
    }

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
