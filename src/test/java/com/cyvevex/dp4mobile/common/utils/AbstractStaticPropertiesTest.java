/*
 * Checks that AbstractStaticProperties parses a text source into key-value pairs, read back
 * through its static getProperty, and rejects a malformed line. A helper feeds each test's text
 * through an in-memory source and loads it.
 */
package com.cyvevex.dp4mobile.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class AbstractStaticPropertiesTest {

    private static void load(String text) throws ControllerException {
        AbstractStaticProperties properties = new AbstractStaticProperties() {
            @Override
            public InputStream openSource() {
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }
        };
        // The assertions read through the static getProperty, so the new properties are installed
        // as the shared instance before they load, replacing the previous test's.
        AbstractStaticProperties.instance = properties;
        properties.loadFromSource();
    }

    @Test
    public void loadsValuesSkippingCommentsAndExpandingEscapes() throws Exception {
        // Traced: the CRLF ending is read like a plain newline, the key splits at the first '=' so
        // "first=second" stays whole, " # trailing comment" is cut, and backslash-t, backslash-#
        // and a doubled backslash become a tab, '#' and one backslash.
        load("# heading\r\nname = first=second\nplain=a # trailing comment\n\nescaped=x\\ty\\#z\\\\\n");

        assertEquals("first=second", AbstractStaticProperties.getProperty("name"));
        assertEquals("a", AbstractStaticProperties.getProperty("plain"));
        assertEquals("x\ty#z\\", AbstractStaticProperties.getProperty("escaped"));
        // The comment line adds no key.
        assertNull(AbstractStaticProperties.getProperty("heading"));
    }

    @Test
    public void lineWithoutEqualsSignIsRejected() {
        ControllerException error = assertThrows(ControllerException.class,
                () -> load("key=value\nno separator here\n"));
        // The parse error arrives wrapped, with an IllegalArgumentException for the line without
        // '=' as its cause.
        assertEquals(IllegalArgumentException.class, error.getCause().getClass());
    }
}
