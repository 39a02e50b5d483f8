/*
 * Holds a latitude and longitude in degrees and an accuracy radius in meters, set only through the
 * constructor and read back through getters.
 */
package com.cyvevex.digipass.sdk.utils.geolocation;

public class GeoPoint
{
	private double latitude;
	private double longitude;
	private double accuracy;

	public double getAccuracy()
	{
		return accuracy;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public GeoPoint(double lat, double lon, double acc, long time)
	{

		this.latitude = lat;
		this.longitude = lon;
		this.accuracy = acc;
	}
}
