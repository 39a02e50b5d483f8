package com.cyvevex.dp4mobile.common.utils;

import core.app.auth.otp.result.keys.KeyEntry;

public final class KeyUtils {

    private KeyUtils() {
    }

    /** A key is valid when the token has it and it is a 16-byte key. */
    public static boolean isValid(KeyEntry key) {
        return key != null && key.getSecret().length == 16;
    }
}
