// Stand-in for the obfuscator's string runtime under the name decoder.StringDecoder; hands on to
// strings.StringDecoder (placeholder rule).
package decoder;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(int index) {
        return strings.StringDecoder.decode(index);
    }

    public static void init(Class<?> holder, int index) {
        strings.StringDecoder.register(holder, index);
    }
}
