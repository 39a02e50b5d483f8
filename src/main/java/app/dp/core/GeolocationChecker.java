/*
 * Uses the geolocation SDK to check whether location is enabled, and whether a position fix is
 * accurate enough and lies inside any allowed area.
 */
package app.dp.core;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.geolocation.GeoBounds;
import com.cyvevex.digipass.sdk.utils.geolocation.GeoPoint;
import com.cyvevex.digipass.sdk.utils.geolocation.GeolocationSDKException;
import com.cyvevex.digipass.sdk.utils.geolocation.GeolocationUtils;
import com.cyvevex.dp4mobile.common.managers.GeolocationManager;
import com.cyvevex.dp4mobile.common.models.config.geolocation.AllowedLocation;

import java.util.ArrayList;
import java.util.List;

public class GeolocationChecker extends GeolocationManager {
	private final Context context;

	public GeolocationChecker(Context context) {
		this.context = context;
	}

	@Override
	public boolean isLocationAvailable() {
		// Any exception from the check is treated as location being unavailable.
		try {
			return GeolocationUtils.isLocationEnabled(context);
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean isInAllowedLocation(int locationType, int desiredAccuracy,
			List<AllowedLocation> allowedLocations)
			throws GeolocationSDKException {
		// SDK exceptions from obtaining the position propagate to the caller.
		GeoPoint position = GeolocationUtils.getLocation(locationType, context,
				desiredAccuracy);

		double currentAccuracy = position.getAccuracy();

		// A fix whose accuracy value is above desiredAccuracy is rejected before any area test. An
		// accuracy of 80 with a desired 50 gives false.
		if (currentAccuracy > desiredAccuracy)
			return false;

		ArrayList<GeoBounds> areas = new ArrayList<GeoBounds>();
		// Each allowed location becomes one GeoBounds built from its latitude, longitude, radius
		// and altitude.
		for (AllowedLocation location : allowedLocations)
			areas.add(new GeoBounds(
					location.getLatitude(), location.getLongitude(), location.getRadius(),
					location.getAltitude()));

		return GeolocationUtils.isInAnyArea(position, areas);
	}

	public static void installInstance(Context context) {
		instance = new GeolocationChecker(context);
	}
}
