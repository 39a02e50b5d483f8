/*
 * Checks TextUtils2 splitting on a multi-character separator and how its URL encoding fails.
 */
package com.cyvevex.dp4mobile.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.UnsupportedEncodingException;

import org.junit.Test;

public class TextUtils2Test {

    @Test
    public void splitSkipsTheWholeSeparator() {
        // "a::::b" holds two "::" in a row, so the piece between them is empty; a string with no
        // separator comes back as one element.
        assertArrayEquals(new String[] {"a", "", "b"}, TextUtils2.split("a::::b", "::"));
        assertArrayEquals(new String[] {"x"}, TextUtils2.split("x", "::"));
    }

    @Test
    public void urlEncodingStopsAtTheHiddenCharsetWithItsCause() {
        // The charset urlEncode uses is unsupported here, so it throws a RuntimeException carrying
        // the UnsupportedEncodingException.
        RuntimeException error = assertThrows(RuntimeException.class, () -> TextUtils2.urlEncode("a b"));
        assertTrue(error.getCause() instanceof UnsupportedEncodingException);
    }
}
