/*
 * Groups four string holders, indices 146, 147, 155 and 156, each passing its own Class object and
 * index to StringDecoder.decode from a static initializer.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

// each holder's value is filled by StringDecoder when the class is initialised
public final class DecodedStrings146To156 {

    public static final class DecodedString156 {
        public static String value;

        static {
            // Runs once per class loader, lazily on first use of this holder, so merely loading
            // the enclosing class decodes nothing.
            StringDecoder.decode(DecodedString156.class, 156);
        }
    }

    public static final class DecodedString155 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString155.class, 155);
        }
    }

    public static final class DecodedString146 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString146.class, 146);
        }
    }

    public static final class DecodedString147 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString147.class, 147);
        }
    }
}
