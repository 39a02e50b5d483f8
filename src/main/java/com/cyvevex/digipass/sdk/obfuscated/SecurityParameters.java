/*
 * Plain mutable holder of public byte and boolean fields, a 4-byte header and eight 16-byte
 * arrays, with seven nested string holders that each pass their own Class object and index to
 * StringDecoder.decode on first use.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

public class SecurityParameters {
    /**
     * Allocated per instance at length 4, but public and non-final, so code may swap in an array
     * of another length.
     */
    public byte[] header = new byte[4];
    public boolean enabled;

    public byte format;
    public byte level;
    public byte index;
    public boolean verified;

    public byte length;
    public byte padding;
    public byte rounds;
    public boolean locked;

    public byte algorithm;
    public byte mode;
    public boolean active;

    public byte version;

    /**
     * Each instance allocates its own eight 16-byte arrays, so instances share no array storage
     * unless one is reassigned across them.
     */
    public byte[] sessionKey = new byte[16];
    public byte[] macKey = new byte[16];
    public byte[] encryptionKey = new byte[16];
    public byte[] authKey = new byte[16];
    public byte[] challenge = new byte[16];
    public byte[] secondaryKey = new byte[16];
    public byte[] response = new byte[16];
    public byte[] primaryKey = new byte[16];

    // each holder's value is filled by StringDecoder when the class is initialised
    public static final class DecodedString1 {
        public static String value;

        static {
            // Nested classes initialise separately from their outer class, so constructing a
            // SecurityParameters object runs no decode.
            StringDecoder.decode(DecodedString1.class, 1);
        }
    }

    public static final class DecodedString5 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString5.class, 5);
        }
    }

    public static final class DecodedString27 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString27.class, 27);
        }
    }

    public static final class DecodedString25 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString25.class, 25);
        }
    }

    public static final class DecodedString19 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString19.class, 19);
        }
    }

    public static final class DecodedString7 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString7.class, 7);
        }
    }

    public static final class DecodedString3 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString3.class, 3);
        }
    }
}
