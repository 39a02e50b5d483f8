package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.models.schema.config.ScanConfig;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import strings.StringDecoder;

/**
 * Reads the data fields of an operation from a scanned code. A Cronto code (mode 2) arrives as
 * hex of its UTF-8 text, a QR code as the text. With several fields the text holds one field a
 * line, stored under the keys 307 + i (at most 8); a single field is the whole text, under 306.
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    public static Hashtable<String, String> parse(String text, int mode, ScanConfig operation, boolean multiple) {
        if (mode == 2 && ByteStringUtils.isHexString(text)) {
            text = new String(ByteStringUtils.decodeHex(text), StandardCharsets.UTF_8);
        }
        Hashtable<String, String> fields = new Hashtable<>();
        if (!multiple) {
            fields.put(StringDecoder.decode(306), text);
            return fields;
        }
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length && i < 8; i++) {
            fields.put(StringDecoder.decode(307 + i), lines[i]);
        }
        return fields;
    }
}
