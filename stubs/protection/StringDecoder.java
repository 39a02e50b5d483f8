// Stand-in for the obfuscator's string runtime under the name protection.StringDecoder; hands on
// to strings.StringDecoder (placeholder rule).
package protection;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static void register(Class<?> holder, int index) {
        strings.StringDecoder.register(holder, index);
    }
}
