/*
 * Plain mutable holder of public byte, int, boolean and String fields plus a 16-byte nonce, with
 * seven nested string holders that each pass their own Class object and index to
 * StringDecoder.decode on first use.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

public class SessionState {
    public byte kind;
    public byte channel;
    public byte mask;
    public boolean dirty;

    public boolean ready;
    public byte priority;
    public int counter;
    public boolean synced;

    public boolean online;
    public byte stage;
    public boolean pending;
    public boolean cancelled;

    public byte step;
    public boolean failed;
    public byte tries;
    public boolean complete;

    public boolean confirmed;
    /**
     * Allocated fresh per instance at 16 bytes; public and non-final, so it can be replaced by an
     * array of any length.
     */
    public byte[] nonce = new byte[16];
    public int offset;

    public byte version;
    /**
     * Java leaves label null until something assigns it, so readers must allow for null.
     */
    public String label;
    public int limit;
    public boolean expired;

    // each holder's value is filled by StringDecoder when the class is initialised
    public static final class DecodedString167 {
        public static String value;

        static {
            // Runs once under the JVM's class initialisation lock, so threads reading value at the
            // same time wait for it to finish.
            StringDecoder.decode(DecodedString167.class, 167);
        }
    }

    public static final class DecodedString159 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString159.class, 159);
        }
    }

    public static final class DecodedString162 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString162.class, 162);
        }
    }

    public static final class DecodedString165 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString165.class, 165);
        }
    }

    public static final class DecodedString163 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString163.class, 163);
        }
    }

    public static final class DecodedString166 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString166.class, 166);
        }
    }

    public static final class DecodedString164 {
        public static String value;

        static {
            StringDecoder.decode(DecodedString164.class, 164);
        }
    }
}
