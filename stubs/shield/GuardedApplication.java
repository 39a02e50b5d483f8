// Stand-in for the obfuscator's application base class (shield.GuardedApplication): a plain
// android.app.Application.
package shield;

import android.app.Application;

public class GuardedApplication extends Application {
}
