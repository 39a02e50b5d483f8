/*
 * Groups four string holders, indices 106, 107, 109 and 111, each passing its own Class object and
 * index to StringDecoder.decode.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

// each holder's value is filled by StringDecoder when the class is initialised
public final class DecodedStrings106To111 {

    public static final class DecodedString109 {
        /**
         * Not final, so value is not a compile-time constant and is never inlined; every read goes
         * through this class and first triggers its static block.
         */
        public static String value;

        static {
            StringDecoder.decode(DecodedString109.class, 109);
        }
    }

    public static final class DecodedString106 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString106.class, 106);
        }
    }

    public static final class DecodedString111 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString111.class, 111);
        }
    }

    public static final class DecodedString107 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString107.class, 107);
        }
    }
}
