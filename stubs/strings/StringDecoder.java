// Stand-in for the obfuscator's string runtime (strings.StringDecoder). It decodes nothing: for
// number N it returns one opaque placeholder, the decimal digits of N left-padded with zeros to 64
// characters. Every other name of the runtime hands on to this class.
package strings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(int index) {
        String digits = Integer.toString(index);
        StringBuilder placeholder = new StringBuilder(64);
        for (int i = digits.length(); i < 64; i++) {
            placeholder.append('0');
        }
        return placeholder.append(digits).toString().intern();
    }

    /** Registration of a class with the runtime: the stand-in keeps no table, so nothing is recorded. */
    public static void register(Class<?> holder, int index) {
    }

    /** Class-filling form: sets the holder's static {@code value} field to the placeholder of the number. */
    public static void fill(Class<?> holder, int index) {
        try {
            Field field = holder.getDeclaredField("value");
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, decode(index));
            }
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
            // a holder without a writable value field keeps what it has
        }
    }
}
