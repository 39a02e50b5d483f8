/*
 * Reads key=value text into a process-wide string table. A subclass supplies the bytes through
 * openSource and must be stored in the static instance field, since loadFromSource, getInstance
 * and getProperty all go through that field rather than this. load cuts the stream into lines of
 * at most 640 bytes, drops comments, turns backslash escapes into bytes and hands each line to
 * parseLine. parseLine decodes the line to text, splits it at the first '=' and expands marked hex
 * sequences into characters before storing the pair.
 */
package com.cyvevex.dp4mobile.common.utils;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import strings.StringDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class AbstractStaticProperties extends Hashtable<String, String> {

    public static AbstractStaticProperties instance;
    private static final long serialVersionUID = 0L;

    static {
        StringDecoder.register(AbstractStaticProperties.class, 36);
    }

    public static AbstractStaticProperties getInstance() {
        if (instance == null) {
            throw new IllegalStateException(StringDecoder.decode(4980));
        }

        return instance;
    }

    public static String getProperty(String key) {
        return getInstance().get(key);
    }

    private void parseLine(byte[] buf, int len) {
        String str;
        try {
            // Bytes beyond the buffer are never read; if the named charset cannot be used, the
            // platform default is used instead.
            str = new String(buf, 0, Math.min(len, buf.length), StringDecoder.decode(4981));
        } catch (Exception ex) {
            str = new String(buf, 0, Math.min(len, buf.length));
        }

        str = str.trim();
        if (0 == str.length() || '#' == str.charAt(0)) {
            return;
        }

        int idx = str.indexOf('=');
        if (-1 == idx) {
            // A non-blank line without '=' aborts loading with IllegalArgumentException; any later
            // '=' stays in the value.
            throw new IllegalArgumentException();
        }

        String key = str.substring(0, idx).trim();
        String value = str.substring(1 + idx).trim();

        StringBuffer sb = new StringBuffer();
        for ( ; ; ) {
            idx = value.indexOf(StringDecoder.decode(4982));
            if (-1 != idx) {
                sb.append(value.substring(0, idx));
                // Text before the marker is kept, then two marker characters and four hex digits
                // become one char, so digits 0041 give code 0x41. Too few digits or non-hex digits
                // stop the loop, and the value from the marker onward is dropped.
                try {
                    int i1 = idx + 2;
                    int i2 = idx + 6;
                    String sub = value.substring(i1, i2);
                    sb.append((char) Integer.parseInt(sub, 16));
                    value = value.substring(i2);
                } catch (StringIndexOutOfBoundsException ex) {
                    break;
                } catch (NumberFormatException ex) {
                    break;
                }
            } else {
                sb.append(value);
            }

            if (-1 == idx) {
                break;
            }
        }
        put(key, sb.toString());
    }

    public void load(InputStream is) throws IOException {
        int b;
        int n = 0;
        byte[] buf = new byte[640];
        do {
            // A line that fills all 640 bytes is parsed as it stands, and the bytes that follow
            // start a new line.
            if (n >= buf.length) {
                parseLine(buf, n);
                n = 0;
            }
            b = is.read();
            // CR, LF and end of stream each close a line, so CRLF leaves an empty line that
            // parseLine skips.
            if (-1 == b || '\n' == b || '\r' == b) {
                parseLine(buf, n);
                n = 0;
                continue;
            }

            // A '#' drops the rest of the physical line, but the bytes before it are still parsed,
            // so key=value # note keeps key=value.
            if ('#' == b) {
                do {
                    b = is.read();
                } while (-1 != b && '\r' != b && '\n' != b);
                parseLine(buf, n);
                n = 0;
                continue;
            }

            // Near the end of the buffer the backslash is stored as a plain byte and the next byte
            // is read normally.
            if ('\\' == b && n < (buf.length - 2)) {
                boolean found = true;
                b = is.read();
                switch (b) {
                    case '\\':
                        buf[n] = '\\';
                        break;
                    case 'n':
                        buf[n] = '\n';
                        break;
                    case 'r':
                        buf[n] = '\r';
                        break;
                    case 't':
                        buf[n] = '\t';
                        break;
                    case 'u':
                        if (n < (buf.length - 6)) {
                            buf[n] = '\\';
                            buf[n + 1] = 'u';
                            is.read(buf, n + 2, 4);
                            n += 5;
                        } else {
                            found = false;
                        }

                        break;
                    case '#':
                        buf[n] = '#';
                        break;
                    default:
                        found = false;
                        break;
                }

                // Unknown escapes, and a unicode escape with no room left, are dropped together with
                // the backslash
                if (found) {
                    ++n;
                }
                continue;
            }

            buf[n++] = (byte) b;
        } while (-1 != b);
    }

    /**
     * Any failure, a null instance included, becomes a ControllerException; a stream that was
     * opened is closed either way.
     */
    public void loadFromSource() throws ControllerException {
        InputStream is = null;
        try {
            is = instance.openSource();
            instance.load(is);
        } catch (Exception ex) {
            throw new ControllerException(StringDecoder.decode(4983), ex);
        } finally {
            if (null != is)
                try {
                    is.close();
                } catch (IOException ex) {
                    // Doesn't matter.
                }
        }
    }

    public abstract InputStream openSource() throws ControllerException;

}
