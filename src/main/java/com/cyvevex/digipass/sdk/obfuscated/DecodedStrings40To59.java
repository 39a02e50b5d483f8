/*
 * Groups four string holders, indices 40, 54, 57 and 59, each passing its own Class object and
 * index to StringDecoder.decode from a static initializer.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

// each holder's value is filled by StringDecoder when the class is initialised
public final class DecodedStrings40To59 {

    public static final class DecodedString57 {
        /**
         * Java gives value null until something assigns it; a caller that reads it also triggers
         * the static block below before the read completes.
         */
        public static String value;

        static {
            StringDecoder.decode(DecodedString57.class, 57);
        }
    }

    public static final class DecodedString59 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString59.class, 59);
        }
    }

    public static final class DecodedString54 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString54.class, 54);
        }
    }

    public static final class DecodedString40 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString40.class, 40);
        }
    }
}
