/*
 * Obtains the device location and tests points against rectangular latitude/longitude areas.
 * getLocation creates one instance per call whose lock, active flag and looper are shared by three
 * threads: the caller waits on the lock, a background looper thread receives updates through
 * LocationCollector and notifies it, and a Timer clears active and notifies it at the timeout. The
 * caller arms the timer, starts updates and then waits; on every exit it quits the looper, cancels
 * the timer and removes the listener. isInAnyArea widens a point by its accuracy, converting
 * meters to degrees, before comparing it with each area.
 */
package com.cyvevex.digipass.sdk.utils.geolocation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import strings.StringDecoder;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GeolocationUtils
{
	/**
	 * Monitor guarding active and the collector's handoff; notifyAll on it is the only way the
	 * waiting caller wakes.
	 */
	private final Object lock = new Object();
	/**
	 * Cleared only by the timeout task; while true the caller keeps waiting for a good enough fix.
	 */
	private boolean active = true;
	/**
	 * Written by the background thread once its looper exists; if cleanup runs before that it is
	 * still null and quitting is skipped.
	 */
	private Looper looper;

	private GeolocationUtils()
	{
	}

	private void requestLocationUpdates(final Context context, final LocationCollector location)
	{
		Thread locationRequestThread = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						// The thread needs its own Looper because requestLocationUpdates without a
						// looper argument delivers callbacks on the calling thread's looper, and
						// Looper.loop below blocks dispatching them until getLocation quits it.
						Looper.prepare();
						looper = Looper.myLooper();
						LocationManager locationManager = (LocationManager) context.getSystemService(StringDecoder.decode(347));

						try
                        {
                            // Each provider is requested separately with zero minimum time and
                            // distance, so every update arrives; a failure on one provider is
                            // ignored so the other can still report.
                            locationManager.requestLocationUpdates(StringDecoder.decode(348), 0, 0, location);
                        }
                        catch(Exception exception)
                        { }

                        try
                        {
                            locationManager.requestLocationUpdates(StringDecoder.decode(349), 0, 0, location);
                        }
                        catch(Exception exception)
                        { }

						Looper.loop();
					}
				}
		);

		locationRequestThread.start();
	}

	/**
	 * Checks run in order and the first failure wins; min must be strictly below max, so min
	 * latitude 10 with max 10 gives -4713, and an area crossing the 180th meridian, such as min
	 * longitude 170 and max -170, gives -4716.
	 */
	private static void validateBounds(GeoBounds geoBounds) throws GeolocationSDKException
	{
		if(geoBounds == null)
		{
			throw new GeolocationSDKException(-4710);
		}

		if(!isValidLatitude(geoBounds.getMinLatitude()))
		{
			throw new GeolocationSDKException(-4711);
		}

		if(!isValidLongitude(geoBounds.getMinLongitude()))
		{
			throw new GeolocationSDKException(-4714);
		}

		if(!isValidLatitude(geoBounds.getMaxLatitude()))
		{
			throw new GeolocationSDKException(-4712);
		}

		if(!isValidLongitude(geoBounds.getMaxLongitude()))
		{
			throw new GeolocationSDKException(-4715);
		}

		if(geoBounds.getMinLatitude() >= geoBounds.getMaxLatitude())
		{
			throw new GeolocationSDKException(-4713);
		}

		if(geoBounds.getMinLongitude() >= geoBounds.getMaxLongitude())
		{
			throw new GeolocationSDKException(-4716);
		}
	}

	private static void validatePoint(GeoPoint point) throws GeolocationSDKException
	{
		if(point == null)
		{
			throw new GeolocationSDKException(-4705);
		}

		if(!isValidLatitude(point.getLatitude()))
		{
			throw new GeolocationSDKException(-4706);
		}

		if(!isValidLongitude(point.getLongitude()))
		{
			throw new GeolocationSDKException(-4707);
		}
	}

	/**
	 * Null and empty lists get their own codes, then every area is validated, stopping at the
	 * first invalid one.
	 */
	private static void validateBoundsList(List<GeoBounds> areas) throws GeolocationSDKException
	{
		if(areas == null)
		{
			throw new GeolocationSDKException(-4708);
		}

		if(areas.isEmpty())
		{
			throw new GeolocationSDKException(-4709);
		}

		for(GeoBounds geoBounds : areas)
		{
			validateBounds(geoBounds);
		}
	}

	/**
	 * Meters per degree of latitude run from about 110574 at the equator to 111694 at the poles;
	 * the flip only guards the sign of the divisor.
	 */
	static GeoPoint offsetLatitude(GeoPoint point, double meters)
	{
		double latitudeRadians = Math.toRadians(point.getLatitude());
		// At latitude 0 this gives 111132.954 - 559.822 + 1.175 = 110574.307 m per degree, so
		// moving 100 m north adds about 0.000904 degrees.
		double metersPerDegree = 111132.954 - 559.822 * Math.cos(2 * latitudeRadians) + 1.175 * Math.cos(4 * latitudeRadians);

		if(metersPerDegree < 0)
		{
			metersPerDegree = -metersPerDegree;
		}

		// The returned point carries accuracy 0; isWithinArea reads only its shifted coordinate.
		return new GeoPoint(point.getLatitude() + meters/metersPerDegree, point.getLongitude(), 0 , 0);
	}

	static GeoPoint offsetLongitude(GeoPoint point, double meters)
	{
		// Length of one degree of longitude at the reduced latitude of the WGS84 ellipsoid
		double latitudeRadians = Math.toRadians(point.getLatitude());
		// At latitude 0 a degree spans 111319.49 m; at 60 degrees the reduced latitude is about
		// 59.92 degrees and a degree spans about 55800 m. Near the poles the divisor approaches
		// zero, so the shift grows very large.
		double metersPerDegree = Math.cos(Math.atan(Math.tan(latitudeRadians) * 0.99664719)) * 111319.49079327357;

		if(metersPerDegree < 0)
		{
			metersPerDegree = -metersPerDegree;
		}

		return new GeoPoint(point.getLatitude(), point.getLongitude() + meters/metersPerDegree, 0 , 0);
	}

	private static boolean isValidLatitude(double latitude)
	{
		return latitude >= -90 && latitude <= 90;
	}

	private static boolean isValidLongitude(double longitude)
	{
		return longitude >= -180 && longitude <= 180;
	}

	private static GeoPoint toGeoPoint(Location loc)
	{
		return new GeoPoint(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), loc.getTime() / 1000);
	}

	/**
	 * With accuracy 0 this reduces to an inclusive test of the coordinates against the area's
	 * edges.
	 */
	private static boolean isWithinArea(GeoPoint point, GeoBounds area)
	{
		// The point, widened by its accuracy in every direction, must lie entirely within the area
		return offsetLatitude(point, -point.getAccuracy()).getLatitude() >= area.getMinLatitude() &&
			offsetLatitude(point, point.getAccuracy()).getLatitude() <= area.getMaxLatitude() &&
			offsetLongitude(point, -point.getAccuracy()).getLongitude() >= area.getMinLongitude() &&
			offsetLongitude(point, point.getAccuracy()).getLongitude() <= area.getMaxLongitude();
	}

	/**
	 * Static accessors let the anonymous TimerTask and the collector reach the instance's lock and
	 * flag; setActive returns the value it assigns.
	 */
	public static Object getLock(GeolocationUtils instance) { return instance.lock; }

	public static boolean setActive(GeolocationUtils instance, boolean value) { return (instance.active = value); }

	public static Looper setLooper(GeolocationUtils instance, Looper value) { return (instance.looper = value); }

	/**
         * Retrieves the current location of the device.
         *
         * Requests location updates from the Android location providers until a location with the
         * requested accuracy arrives or the timeout expires.
         *
         * @param timeoutSeconds Time allowed to get a location.
         * @param context        Android Context.
         * @param maxAccuracy    Accuracy requested, in meters.
         * @return The retrieved location as a GeoPoint.
         */
    public static GeoPoint getLocation(int timeoutSeconds, Context context, double maxAccuracy) throws GeolocationSDKException
    {
        // Arguments are checked before any system call; maxAccuracy 0 is allowed and then only a
        // fix reporting accuracy 0 ends the wait early.
        if(timeoutSeconds <= 0)
        {
            throw new GeolocationSDKException(-4701);
        }

        if(context == null)
        {
            throw new GeolocationSDKException(-4718);
        }

        if(maxAccuracy < 0)
        {
            throw new GeolocationSDKException(-4702);
        }

        final GeolocationUtils request = new GeolocationUtils();

        LocationCollector locationCollector = null;
        Timer locationRequestTimer = null;
        Location finalLocation = null;
        GeoPoint returnedPoint;

        try
        {
            try
            {
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                // getApplicationInfo may throw NameNotFoundException, which the generic catch
                // reports as -4700.
                int targetSdkVersion = packageManager.getApplicationInfo(packageName, 0).targetSdkVersion;

                if(targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    boolean fineLocationIsAccepted = false;
                    if (context.checkSelfPermission(StringDecoder.decode(5743)) == PackageManager.PERMISSION_GRANTED)
                        fineLocationIsAccepted = true;

                    boolean coarseLocationIsAccepted = false;
                    if (context.checkSelfPermission(StringDecoder.decode(5744)) == PackageManager.PERMISSION_GRANTED)
                        coarseLocationIsAccepted = true;

                    if (!fineLocationIsAccepted && !coarseLocationIsAccepted)
                    {
                        // If API >= M (Marshmallow), and if the app targets API >= M (Marshmallow), the permissions must have been granted
                        throw new GeolocationSDKException(-4717);
                    }
                }

                LocationManager locationManagerAndroid = (LocationManager) context.getSystemService(StringDecoder.decode(5745));
                boolean gpsIsEnabled = locationManagerAndroid.isProviderEnabled(StringDecoder.decode(5746));
                boolean networkProviderEnabled = locationManagerAndroid.isProviderEnabled(StringDecoder.decode(5747));

                // This check precedes creation of the collector and timer, so the cleanup path
                // finds nothing of theirs to undo.
                if (!gpsIsEnabled && !networkProviderEnabled)
                {
                    throw new GeolocationSDKException(-4703);
                }

                locationCollector = request.new LocationCollector(request);
                locationRequestTimer = new Timer();

                // After timeoutSeconds * 1000 ms, for example 30000 ms for 30 seconds, the task
                // clears active and wakes the caller; the int product overflows above 2147483
                // seconds.
                locationRequestTimer.schedule(
                    new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            synchronized(getLock(request))
                            {
                                setActive(request, false);
                                getLock(request).notifyAll();
                            }
                        }
                    },
                    timeoutSeconds * 1000
                );

                // Updates start only after the timer is armed; a fix delivered before the caller
                // begins waiting stays in lastLocation and is examined on the next wake-up.
                request.requestLocationUpdates(context, locationCollector);

                synchronized(request.lock)
                {
                    // Each wake-up, from a new fix or from the timeout, examines lastLocation once
                    // before active is tested again, so the fix present when the timer fires is
                    // still considered.
                    while(request.active)
                    {
                        request.lock.wait();

                        Location receivedLocation = locationCollector.getLastLocation();

                        if(receivedLocation == null)
                            continue;

                        // Fixes older than the larger of the timeout and 60 seconds are skipped:
                        // with timeoutSeconds 10 the window is 60000 ms, with 120 it is 120000 ms.
                        if(receivedLocation.getTime() < System.currentTimeMillis() - (Math.max(timeoutSeconds, 60) * 1000))
                            continue;

                        // An accurate enough fix ends the wait at once; otherwise the latest fresh
                        // fix, not the most accurate one, becomes the answer if the timer ends the
                        // wait.
                        if(receivedLocation.getAccuracy() <= maxAccuracy)
                        {
                            finalLocation = receivedLocation;
                            break;
                        }
                        else
                        {
                            finalLocation = receivedLocation;
                        }
                    }
                }

                if(finalLocation == null)
                {
                    throw new GeolocationSDKException(-4704);
                }

                returnedPoint = toGeoPoint(finalLocation);
            }
            catch(GeolocationSDKException geolocationSDKException)
            {
                throw geolocationSDKException;
            }
            catch(Exception e)
            {
                throw new GeolocationSDKException(-4700, e);
            }
        }
        catch(Throwable throwable)
        {
            // Rethrowing the caught Throwable compiles because Java's precise rethrow sees only
            // GeolocationSDKException and unchecked exceptions from the try; quitting the looper
            // lets the background thread's loop return.
            Looper locationCollectorLooper = request.looper;

            if (locationCollectorLooper != null)
                locationCollectorLooper.quit();

            if (locationRequestTimer != null)
            {
                locationRequestTimer.cancel();
                locationRequestTimer.purge();
            }

            // The listener is removed only when it was created, since earlier failures leave it
            // null.
            if (locationCollector != null) {
                ((LocationManager) context.getSystemService(StringDecoder.decode(5749))).removeUpdates(locationCollector);
            }

            throw throwable;
        }

        // On success the timer and collector are known to exist, so they are released without null
        // checks.
        Looper locationCollectorLooper = request.looper;

        if (locationCollectorLooper != null)
            locationCollectorLooper.quit();

        locationRequestTimer.cancel();
        locationRequestTimer.purge();
        ((LocationManager) context.getSystemService(StringDecoder.decode(5748))).removeUpdates(locationCollector);

        return returnedPoint;
    }

	/**
	 * Checks whether the given location is within at least one of the given areas.
	 * The location, widened by its accuracy, must lie entirely within an area.
	 *
	 * @param point Coordinates of the location to check.
	 * @param areas Areas to check the location against.
	 * @return Whether the location is in one of the areas.
	 */
	public static boolean isInAnyArea(GeoPoint point, java.util.List<GeoBounds> areas) throws GeolocationSDKException
	{
		try
		{
			// The point and every area are validated before any test, so an invalid area late in
			// the list throws even when an earlier area contains the point.
			validatePoint(point);
			validateBoundsList(areas);

			for(GeoBounds area : areas)
			{
				if (isWithinArea(point, area))
				{
					return true;
				}
			}

			return false;
		}
		catch(GeolocationSDKException geolocationSDKException)
		{
			throw geolocationSDKException;
		}
		catch(Exception e)
		{
			throw new GeolocationSDKException(-4700, e);
		}
	}

	/**
	 * @param context Object that allows to access the application-specific resources and classes, as well as up-calls for application-level operations.
	 */
	public static boolean isLocationEnabled(Context context) throws  GeolocationSDKException
	{
		try
		{
			// A null context gives -4718, the same code getLocation uses; any other failure
			// becomes -4700.
			if (context == null)
				throw new GeolocationSDKException(-4718);
			LocationManager locationManager = (LocationManager) context.getSystemService(StringDecoder.decode(5750));

			String gpsProvider = StringDecoder.decode(5751);
			boolean gpsIsEnabled = locationManager.isProviderEnabled(gpsProvider);

			String networkProvider = StringDecoder.decode(5752);
			boolean networkProviderEnabled = locationManager.isProviderEnabled(networkProvider);

			return gpsIsEnabled || networkProviderEnabled;
		}
		catch(GeolocationSDKException geolocationSDKException)
		{
			throw geolocationSDKException;
		}
		catch(Exception e)
		{
			throw new GeolocationSDKException(-4700, e);
		}
	}

	/**
	 * Listens for location updates and wakes up the thread waiting in getLocation.
	 */
	private class LocationCollector implements LocationListener
	{

		/**
		 * Replaced by each update and read by the caller only while it holds the owner's lock.
		 */
		private Location lastLocation;
		private GeolocationUtils owner;

		public LocationCollector(GeolocationUtils owner)
		{
			this.owner = owner;
		}

		public Location getLastLocation()
		{
			return lastLocation;
		}

		@Override
		public void onLocationChanged(Location location)
		{
			// Runs on the looper thread; storing and notifying under the lock pairs with the
			// caller's wait so the new fix is seen on wake-up.
			synchronized(getLock(owner))
			{
				lastLocation = location;
				getLock(owner).notifyAll();
			}
		}

		/**
		 * Provider changes are ignored; if providers stop reporting, the timer still ends the
		 * wait.
		 */
		@Override
		public void onProviderDisabled(String provider) { }

		@Override
		public void onProviderEnabled(String provider) { }

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	}
}
