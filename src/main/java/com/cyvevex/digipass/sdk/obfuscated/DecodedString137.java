package com.cyvevex.digipass.sdk.obfuscated;

import stringdecoder.StringDecoder;

// value is filled by StringDecoder when the class is initialised
public final class DecodedString137 {
    public static String value;

    static {
        // The index passed matches the number in the class name.
        StringDecoder.decode(DecodedString137.class, 137);
    }
}
