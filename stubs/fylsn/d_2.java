// Stand-in for the obfuscator's string runtime under the name fylsn.d_2; hands on to
// strings.StringDecoder (placeholder rule).
package fylsn;

public final class d_2 {

    private d_2() {
    }

    public static String a(int index) {
        return strings.StringDecoder.decode(index);
    }

    public static void a(Class<?> holder, int index) {
        strings.StringDecoder.fill(holder, index);
    }
}
