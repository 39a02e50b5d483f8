/*
 * Groups six string holders as static nested classes; each one's static initializer passes its own
 * Class object and the index in its name to StringDecoder.decode.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

// each holder's value is filled by StringDecoder when the class is initialised
public final class DecodedStrings0To26 {

    public static final class DecodedString4 {
        public static String value;

        static {
            // This block runs once, on the first active use of this nested class such as the first
            // read of value; loading the outer class or a sibling holder does not trigger it.
            StringDecoder.decode(DecodedString4.class, 4);
        }
    }

    public static final class DecodedString0 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString0.class, 0);
        }
    }

    public static final class DecodedString2 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString2.class, 2);
        }
    }

    public static final class DecodedString23 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString23.class, 23);
        }
    }

    public static final class DecodedString6 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString6.class, 6);
        }
    }

    public static final class DecodedString26 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString26.class, 26);
        }
    }
}
