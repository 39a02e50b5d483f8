// Stand-in for the obfuscator's start-up hook (shield.Bootstrap): the protection runtime it would
// start is not part of this build, so there is nothing to start.
package shield;

public final class Bootstrap {

    private Bootstrap() {
    }

    public static void initialize() {
    }
}
