package app.dp.core;

import android.content.Context;

import com.cyvevex.digipass.sdk.utils.geolocation.GeolocationSDKException;
import com.cyvevex.dp4mobile.common.managers.GeolocationManager;
import com.cyvevex.dp4mobile.common.models.config.geolocation.AllowedLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the device position against allowed areas, using the given context for every SDK call.
 */
public class GeolocationChecker extends GeolocationManager {
	private final Context context;

	public GeolocationChecker(Context context) {
		this.context = context;
	}

	@Override
	public boolean isLocationAvailable() {
		try {
			return com.cyvevex.digipass.sdk.utils.geolocation.a_2.p(context);
		} catch (Exception e) {
			// Any exception, not only SDK ones, is reported as location unavailable.
			return false;
		}
	}

	@Override
	public boolean isInAllowedLocation(int locationType, int desiredAccuracy,
			List<AllowedLocation> allowedLocations)
			throws GeolocationSDKException {
		com.cyvevex.digipass.sdk.utils.geolocation.c_2 data = com.cyvevex.digipass.sdk.utils.geolocation.a_2.n(locationType, context,
				desiredAccuracy);

		double currentAccuracy = data.a();

		// When currentAccuracy exceeds desiredAccuracy (e.g. 50 against 20), the check fails
		// before any area is compared. Equal values pass.
		if (currentAccuracy > desiredAccuracy)
			return false;

		ArrayList<com.cyvevex.digipass.sdk.utils.geolocation.b_2> locations = new ArrayList<com.cyvevex.digipass.sdk.utils.geolocation.b_2>();
		// Latitude, longitude, radius and altitude are passed in that order. An empty list still
		// reaches the final SDK call.
		for (AllowedLocation location : allowedLocations)
			locations.add(new com.cyvevex.digipass.sdk.utils.geolocation.b_2(
					location.getLatitude(), location.getLongitude(), location.getRadius(),
					location.getAltitude()));

		return com.cyvevex.digipass.sdk.utils.geolocation.a_2.o(data, locations);
	}

	public static void installInstance(Context context) {
		instance = new GeolocationChecker(context);
	}
}
