// Stand-in for the obfuscator's string runtime under the name guard.StringDecoder; hands on to
// strings.StringDecoder (placeholder rule).
package guard;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static String get(int index) {
        return strings.StringDecoder.decode(index);
    }

    public static void register(Class<?> holder, int index) {
        strings.StringDecoder.register(holder, index);
    }
}
