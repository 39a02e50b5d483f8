package dp.core.message.api;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.nio.charset.StandardCharsets;

import sdk.core.display.detail.DisplayDetail;
import sdk.core.display.value.ValuePair;
import sdk.core.display.value.DisplayValue;

/**
 * Reads the (decrypted) body of a secure message, given in hex: byte 0 the key index of the
 * response, byte 1 the flags (DisplayDetail), byte 2 the display type, then UTF-8 text lines
 * separated by '\n': header, message, value, and label/value pairs, one line each.
 */
public final class MessageParser {

    private MessageParser() {
    }

    public static DisplayDetail parse(String body) throws SecureMessagingSDKException {
        if (!ByteStringUtils.isHexString(body) || body.length() < 6) {
            throw new SecureMessagingSDKException(SessionInfo.BAD_MESSAGE);
        }
        byte[] bytes = ByteStringUtils.decodeHex(body);
        String[] lines = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8).split("\n", -1);
        if (lines.length < 3 || (lines.length - 3) % 2 != 0) {
            throw new SecureMessagingSDKException(SessionInfo.BAD_MESSAGE);
        }
        ValuePair[] pairs = new ValuePair[(lines.length - 3) / 2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new ValuePair(new DisplayValue(lines[3 + 2 * i]), new DisplayValue(lines[4 + 2 * i]));
        }
        return new DisplayDetail(bytes[0] & 0xff, bytes[1], bytes[2], lines[0], lines[1], lines[2], pairs);
    }
}
