/*
 * Groups eight string holders, indices 65, 66 and 68 to 73, each a static nested class that calls
 * StringDecoder.decode with its own Class object and index from a static initializer.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

// each holder's value is filled by StringDecoder when the class is initialised
public final class DecodedStrings65To73 {
    public static final class DecodedString71 {
        public static String value;

        static {
            // Holders are initialised independently and lazily, so decoding order follows the
            // order in which code first reads each value, not the order of declaration here.
            StringDecoder.decode(DecodedString71.class, 71);
        }
    }

    public static final class DecodedString68 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString68.class, 68);
        }
    }

    public static final class DecodedString70 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString70.class, 70);
        }
    }

    public static final class DecodedString72 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString72.class, 72);
        }
    }

    public static final class DecodedString73 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString73.class, 73);
        }
    }

    public static final class DecodedString65 {
        public static String value;

        static {
            // A failure in this call surfaces as ExceptionInInitializerError on the first read of
            // value and NoClassDefFoundError afterwards; the block is not retried.
            StringDecoder.decode(DecodedString65.class, 65);
        }
    }

    public static final class DecodedString69 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString69.class, 69);
        }
    }

    public static final class DecodedString66 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString66.class, 66);
        }
    }
}
