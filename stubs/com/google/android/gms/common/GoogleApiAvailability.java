// Stand-in for Google Play services' GoogleApiAvailability under its shrunk name e_2 (m() =
// getInstance, g(Context) = isGooglePlayServicesAvailable). The services here are the stand-ins
// built into the app, so they are available (0 = SUCCESS) to any context.
package com.google.android.gms.common;

import android.content.Context;

public class e_2 {

    private static final e_2 INSTANCE = new e_2();

    public static e_2 m() {
        return INSTANCE;
    }

    public int g(Context context) {
        return 0;
    }
}
