/*
 * Groups six string holders, indices 129 to 134, each passing its own Class object and index to
 * StringDecoder.decode from a static initializer.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

// each holder's value is filled by StringDecoder when the class is initialised
public final class DecodedStrings129To134 {

    public static final class DecodedString133 {
        /**
         * Public and non-final, so any code may overwrite value later; the static block runs once
         * and never restores it.
         */
        public static String value;

        static {
            StringDecoder.decode(DecodedString133.class, 133);
        }
    }

    public static final class DecodedString131 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString131.class, 131);
        }
    }

    public static final class DecodedString134 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString134.class, 134);
        }
    }

    public static final class DecodedString129 {
        public static String value;

        static {
            // If this call throws, the first use fails with ExceptionInInitializerError and every
            // later use of this holder fails with NoClassDefFoundError.
            StringDecoder.decode(DecodedString129.class, 129);
        }
    }

    public static final class DecodedString130 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString130.class, 130);
        }
    }

    public static final class DecodedString132 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString132.class, 132);
        }
    }
}
