// Stand-in for the obfuscator's string runtime under the name shield.StringDecoder; hands on to
// strings.StringDecoder (placeholder rule).
package shield;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(int index) {
        return strings.StringDecoder.decode(index);
    }

    public static void prepareClass(Class<?> holder, int index) {
        strings.StringDecoder.register(holder, index);
    }
}
