/*
 * Groups four string holders, indices 81, 85, 86 and 89, each passing its own Class object and
 * index to StringDecoder.decode from a static initializer.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

// each holder's value is filled by StringDecoder when the class is initialised
public final class DecodedStrings81To89 {
    public static final class DecodedString86 {
        public static String value;

        static {
            // Class initialisation is locked by the JVM, so concurrent first reads of value all
            // wait for this call to finish, and it runs once.
            StringDecoder.decode(DecodedString86.class, 86);
        }
    }

    public static final class DecodedString89 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString89.class, 89);
        }
    }

    public static final class DecodedString81 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString81.class, 81);
        }
    }

    public static final class DecodedString85 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString85.class, 85);
        }
    }
}
