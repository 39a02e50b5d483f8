/*
 * Tests GeolocationUtils under Robolectric: the pure area check isInAnyArea against a list of
 * GeoBounds, the input validation of its methods, and how getLocation and isLocationEnabled fail
 * on the test platform. Failures are compared by their code. The code helper obtains it by cutting
 * a fixed prefix, produced by StringDecoder, off the exception message.
 */
package com.cyvevex.digipass.sdk.utils.geolocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import strings.StringDecoder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeolocationUtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private static String code(org.junit.function.ThrowingRunnable call) {
        String message = assertThrows(GeolocationSDKException.class, call).getMessage();
        // The prefix is removed by its length, which leaves only the code text, for example -4705.
        return message.substring(StringDecoder.decode(1648).length());
    }

    // 1 km around the equator and around 60 degrees north
    private final List<GeoBounds> areas = Arrays.asList(new GeoBounds(0, 0, 1000, 0), new GeoBounds(60, 10, 1000, 0));

    @Test
    public void checksPointsAgainstAllowedAreas() throws Exception {
        // 1 km is about 0.00904 degrees of latitude at the equator and 0.00898 at 60 degrees
        assertTrue(GeolocationUtils.isInAnyArea(new GeoPoint(0.0085, 0, 0, 0), areas));
        // 0.0085 degrees south of 60 N is about 947 m, inside the second area.
        assertTrue(GeolocationUtils.isInAnyArea(new GeoPoint(59.9915, 10, 0, 0), areas));
        // At 60 N one degree of longitude is about 55.7 km, so 0.017 degrees east is about 946 m,
        // still inside.
        assertTrue(GeolocationUtils.isInAnyArea(new GeoPoint(60, 10.017, 0, 0), areas));
        // outside every area, and inside but widened out by its accuracy
        assertFalse(GeolocationUtils.isInAnyArea(new GeoPoint(0.0095, 0, 0, 0), areas));
        // 45 N is more than 1500 km from both centres.
        assertFalse(GeolocationUtils.isInAnyArea(new GeoPoint(45, 10, 0, 0), areas));
        // The point lies about 553 m from the centre; adding its 500 accuracy gives about 1053 m,
        // past 1000 m, which matches the rejection.
        assertFalse(GeolocationUtils.isInAnyArea(new GeoPoint(0.005, 0, 500, 0), areas));
    }

    @Test
    public void rejectsInvalidInput() {
        GeoPoint point = new GeoPoint(0, 0, 0, 0);
        // A null point gives -4705, and a latitude of 91 is out of range with -4706.
        assertEquals("-4705", code(() -> GeolocationUtils.isInAnyArea(null, areas)));
        assertEquals("-4706", code(() -> GeolocationUtils.isInAnyArea(new GeoPoint(91, 0, 0, 0), areas)));
        // A null area list gives -4708 and an empty one gives -4709.
        assertEquals("-4708", code(() -> GeolocationUtils.isInAnyArea(point, null)));
        assertEquals("-4709", code(() -> GeolocationUtils.isInAnyArea(point, Collections.emptyList())));
        // An area centred at latitude -90 is refused with -4711, even though the point itself is
        // valid.
        assertEquals("-4711", code(() -> GeolocationUtils.isInAnyArea(point, Collections.singletonList(new GeoBounds(-90, 0, 1000, 0)))));
        // A first argument of 0 is refused with -4701, while 5 passes that check in the later
        // cases. A null context gives -4718 for both getLocation and isLocationEnabled.
        assertEquals("-4701", code(() -> GeolocationUtils.getLocation(0, context, 10)));
        assertEquals("-4718", code(() -> GeolocationUtils.getLocation(5, null, 10)));
        assertEquals("-4718", code(() -> GeolocationUtils.isLocationEnabled(null)));
    }

    @Test
    public void locationStepsEndWhereThePlatformNamesAreHidden() {
        // No location permission granted: -4717
        assertEquals("-4717", code(() -> GeolocationUtils.getLocation(5, context, 10)));
        // The location service is looked up under a hidden name, which the platform does not know
        shadowOf(context).grantPermissions(StringDecoder.decode(5743));
        // With the permission granted the call gets further. The null service handed back for the
        // unknown name surfaces as a NullPointerException, wrapped as the general code -4700.
        GeolocationSDKException e = assertThrows(GeolocationSDKException.class, () -> GeolocationUtils.getLocation(5, context, 10));
        assertTrue(e.getMessage().endsWith("-4700") && e.getCause() instanceof NullPointerException);
        e = assertThrows(GeolocationSDKException.class, () -> GeolocationUtils.isLocationEnabled(context));
        assertTrue(e.getMessage().endsWith("-4700") && e.getCause() instanceof NullPointerException);
    }
}
