/*
 * Groups eight string holders as static nested classes; each hands its own Class object and the
 * index in its name to StringDecoder.decode from a static initializer, so holders decode
 * independently, in order of first use rather than source order.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

// each holder's value is filled by StringDecoder when the class is initialised
public final class DecodedStrings119To128 {

    public static final class DecodedString124 {
        public static String value;

        static {
            // The class literal and the index must both name this holder; a copied holder with
            // only one of them changed would hand StringDecoder the wrong pair.
            StringDecoder.decode(DecodedString124.class, 124);
        }
    }

    public static final class DecodedString125 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString125.class, 125);
        }
    }

    public static final class DecodedString119 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString119.class, 119);
        }
    }

    public static final class DecodedString121 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString121.class, 121);
        }
    }

    public static final class DecodedString128 {
        public static String value;

        static {
            // Java guards class initialisation with a lock, so threads that read value
            // concurrently wait until this call returns.
            StringDecoder.decode(DecodedString128.class, 128);
        }
    }

    public static final class DecodedString120 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString120.class, 120);
        }
    }

    public static final class DecodedString123 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString123.class, 123);
        }
    }

    public static final class DecodedString126 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString126.class, 126);
        }
    }
}
