// Stand-in for the obfuscator's string runtime under the name stringdecoder.StringDecoder (the
// holder-filling form); hands on to strings.StringDecoder (placeholder rule).
package stringdecoder;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static void decode(Class<?> holder, int index) {
        strings.StringDecoder.fill(holder, index);
    }
}
