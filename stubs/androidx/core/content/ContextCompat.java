// Stand-in for androidx.core.content.ContextCompat (androidx core, an AAR not served by Maven
// Central): the called members only, handing on to the Android platform.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
