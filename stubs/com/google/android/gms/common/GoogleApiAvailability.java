// Stand-in for Google Play services' GoogleApiAvailability. The services here are the stand-ins
// built into the app, so they are available (0 = SUCCESS) to any context.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
