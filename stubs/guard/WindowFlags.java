// Stand-in for the obfuscator's window helper (guard.WindowFlags): sets the flags on the window.
package guard;

import android.view.Window;

public final class WindowFlags {

    private WindowFlags() {
    }

    public static void setFlags(Window window, int flags, int mask) {
        window.setFlags(flags, mask);
    }
}
