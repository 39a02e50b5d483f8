package com.cyvevex.digipass.sdk.utils.geolocation;

/**
 * An allowed area: the box around a centre point that reaches radius meters north, south, east and
 * west of it. Altitude plays no part, the check being on the map only.
 */
public class GeoBounds
{
	private final double minLatitude;
	private final double maxLatitude;
	private final double minLongitude;
	private final double maxLongitude;

	public GeoBounds(double latitude, double longitude, double radius, double altitude)
	{
		GeoPoint centre = new GeoPoint(latitude, longitude, 0, 0);
		this.minLatitude = GeolocationUtils.offsetLatitude(centre, -radius).getLatitude();
		this.maxLatitude = GeolocationUtils.offsetLatitude(centre, radius).getLatitude();
		this.minLongitude = GeolocationUtils.offsetLongitude(centre, -radius).getLongitude();
		this.maxLongitude = GeolocationUtils.offsetLongitude(centre, radius).getLongitude();
	}

	public double getMinLatitude()
	{
		return minLatitude;
	}

	public double getMaxLatitude()
	{
		return maxLatitude;
	}

	public double getMinLongitude()
	{
		return minLongitude;
	}

	public double getMaxLongitude()
	{
		return maxLongitude;
	}
}
