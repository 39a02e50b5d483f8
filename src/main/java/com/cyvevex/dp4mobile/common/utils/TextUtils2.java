/*
 * Static string helpers for version comparison, timestamp formatting, URL coding, splitting and
 * literal search-and-replace. Further helpers rewrite the address fields of a Coordinates object.
 * split underpins interleave and compareVersions. replaceAll underpins the field-replacement
 * helpers and the profile-name substitution in SectionFactory. No helper keeps state between
 * calls.
 */
package com.cyvevex.dp4mobile.common.utils;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import strings.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class TextUtils2 {

    /**
     * Only one-digit numbers get the prefix, so 7 comes out as the prefix then 7, while 12 is
     * appended as is.
     */
    private static void appendPadded(StringBuffer sb, int value) {
        String str = Integer.toString(value);
        if (1 == str.length()) {
            sb.append(StringDecoder.decode(4484));
        }

        sb.append(str);
    }

    /**
     * Pairs the i-th piece of chars with the i-th character of data, piece first. With three
     * pieces a, b, c and data xy the result is a x b y and c is unused. When data is longer than
     * the list of pieces, its extra characters are appended unchanged.
     */
    public static String interleave(String data, String chars) {
        String[] list = split(chars, StringDecoder.decode(4485));

        int count = Math.min(list.length, data.length());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; ++i) {
            sb.append(list[i]);
            sb.append(data.charAt(i));
        }

        if (data.length() > list.length) {
            sb.append(data.substring(count));
        }

        return sb.toString();
    }

    private static int compareVersions(String lVersion, String rVersion) {
        // 2 is a sentinel for a null left version, which isVersionAtLeast turns into a
        // ControllerException.
        if (null == lVersion) {
            return 2;
        }

        if (lVersion.equals(rVersion)) {
            return 0;
        }

        String sep = StringDecoder.decode(4486);
        String[] lVer = split(lVersion, sep);
        String[] rVer = split(rVersion, sep);
        // Missing parts count as zero, so versions that differ only by trailing zero parts compare
        // as 0. A part that is not a decimal number throws NumberFormatException.
        int count = Math.max(lVer.length, rVer.length);
        for (int i = 0; i < count; ++i) {
            int lTerm = 0;
            if (i < lVer.length) {
                lTerm = Integer.parseInt(lVer[i]);
            }

            int rTerm = 0;
            if (i < rVer.length) {
                rTerm = Integer.parseInt(rVer[i]);
            }

            if (lTerm < rTerm) {
                return -1;
            } else if (lTerm > rTerm) {
                return 1;
            }
        }

        return 0;
    }

    public static String urlDecode(String url) {
        try {
            return URLDecoder.decode(url, StringDecoder.decode(4487));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String urlEncode(String url) {
        if (null == url) {
            return null;
        }

        try {
            return URLEncoder.encode(url, StringDecoder.decode(4488));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static String formatTimestamp(long stamp) {
        // The stamp is taken as seconds. The calendar is then switched to the named zone, so the
        // fields below are read in that zone rather than the device's.
        Date date = new Date(stamp * 1000);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.setTimeZone(TimeZone.getTimeZone(StringDecoder.decode(4489)));

        StringBuffer sb = new StringBuffer();
        sb.append(calendar.get(Calendar.YEAR));

        String sep = StringDecoder.decode(4490);
        sb.append(sep);
        // Calendar months count from zero, hence the plus one.
        appendPadded(sb, calendar.get(Calendar.MONTH) + 1);
        sb.append(sep);
        appendPadded(sb, calendar.get(Calendar.DAY_OF_MONTH));

        sb.append(StringDecoder.decode(4491));
        appendPadded(sb, calendar.get(Calendar.HOUR_OF_DAY));
        sep = StringDecoder.decode(4492);
        sb.append(sep);
        appendPadded(sb, calendar.get(Calendar.MINUTE));
        sb.append(sep);
        appendPadded(sb, calendar.get(Calendar.SECOND));

        return sb.toString();
    }

    public static boolean isVersionAtLeast(String v1, String v2) throws ControllerException {
        int result = compareVersions(v1, v2);
        if (2 == result) {
            throw new ControllerException(StringDecoder.decode(4493), StringDecoder.decode(4494));
        }
        // True when v1 is equal to or newer than v2. Parts compare as numbers, not text, so 1 and
        // 10 is newer than 1 and 9.
        return 0 == result || result > 0;
    }

    public static String replaceAll(String text, String search, String str) {
        StringBuffer sb = new StringBuffer();
        for (int idx; ; ) {
            // Each pass appends the text before the next match plus the replacement and then
            // continues after the match, so inserted text is never searched again.
            idx = text.indexOf(search);
            if (-1 == idx) {
                sb.append(text);
            } else {
                sb.append(text.substring(0, idx));
                try {
                    sb.append(str);
                    text = text.substring(idx + search.length());
                } catch (StringIndexOutOfBoundsException ex) {
                    break;
                }
            }

            if (-1 == idx) {
                break;
            }
        }

        return sb.toString();
    }

    public static String replaceAllNullSafe(String text, String search, String str) {
        // A null replacement is swapped for a fixed string before replacing.
        return replaceAll(text, search, null == str ? StringDecoder.decode(4495) : str);
    }

    /**
     * The replacement is URL-encoded before insertion. The secondary field is only changed when
     * ByteStringUtils.isNullOrEmpty returns false for it.
     */
    public static void replaceInFields(Coordinates crd, String search, String str) {
        str = urlEncode(null == str ? StringDecoder.decode(4496) : str);
        crd.setPrimary(replaceAll(crd.getPrimary(), search, str));
        if (!ByteStringUtils.isNullOrEmpty(crd.getSecondary())) {
            crd.setSecondary(replaceAll(crd.getSecondary(), search, str));
        }
    }

    /**
     * Adds the value to the address's query under the key, URL-encoded in UTF-8; a null value adds
     * nothing.
     */
    public static void putParam(Coordinates crd, String key, String value) {
        if (value == null) {
            return;
        }
        // Appends with '?' if the address has no query yet, else '&'. /x plus k=v gives /x?k=v,
        // and a second call adds &k2=v2. The key itself is not encoded.
        crd.setPrimary(crd.getPrimary() + (crd.getPrimary().indexOf('?') < 0 ? '?' : '&') + key + '='
                + URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /**
     * Null in gives null out, and text without the separator comes back as a single element. The
     * whole separator is skipped after each match. Adjacent separators give empty pieces. The
     * trailing piece is dropped when ByteStringUtils.isNullOrEmpty returns true for it.
     */
    public static String[] split(String text, String sep) {
        if (null == text) {
            return null;
        }

        int idx = text.indexOf(sep);
        if (-1 == idx) {
            return new String[] { text };
        }

        List<String> list = new ArrayList<String>();
        for ( ; ; ) {
            list.add(text.substring(0, idx));
            // For a one-character separator at the very end, the substring step is skipped and the
            // remainder is taken from a fixed string instead.
            if (text.length() > idx + 1) {
                text = text.substring(idx + sep.length());
            } else {
                text = StringDecoder.decode(4497);
            }

            idx = text.indexOf(sep);
            if (-1 == idx) {
                break;
            }
        }

        if (!ByteStringUtils.isNullOrEmpty(text)) {
            list.add(text);
        }

        String[] arr = new String[list.size()];
        list.toArray(arr);
        return arr;
    }

    /**
     * The primary field must be non-null. The secondary field is only searched when ByteStringUtils.isNullOrEmpty returns
     * false for it.
     */
    public static boolean containsInFields(Coordinates crd, String value) {
        return -1 != crd.getPrimary().indexOf(value)
                || (!ByteStringUtils.isNullOrEmpty(crd.getSecondary()) && -1 != crd.getSecondary().indexOf(value));
    }

}
