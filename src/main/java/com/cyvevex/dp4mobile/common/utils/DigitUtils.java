package com.cyvevex.dp4mobile.common.utils;

import com.cyvevex.dp4mobile.common.models.schema.config.ScanConfig;

/**
 * The lengths the token rule of an operation (ScanConfig.getCount()) allows for its data fields.
 */
public final class DigitUtils {

    private DigitUtils() {
    }

    public static int getMinLength(ScanConfig operation, SessionInfo info, int field) {
        return info.getFieldLengths(operation.getCount()).getMinimums()[field];
    }

    public static int getMaxLength(ScanConfig operation, SessionInfo info, int field) {
        return info.getFieldLengths(operation.getCount()).getLengths()[field];
    }

    /**
     * A scanned value is invalid when it is longer than its field allows, or holds other than
     * digits for a numeric token.
     */
    public static boolean isInvalid(ScanConfig operation, SessionInfo info, int field, String value) {
        return value.length() > getMaxLength(operation, info, field)
                || !info.isAlphanumeric() && !value.matches("[0-9]*");
    }
}
