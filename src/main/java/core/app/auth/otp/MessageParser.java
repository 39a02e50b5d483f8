package core.app.auth.otp;

import com.cyvevex.digipass.sdk.utils.utilities.codec.CodeDecoder;
import com.cyvevex.digipass.sdk.utils.utilities.results.DecodeResult;

import core.app.auth.otp.result.ParseResult;

/**
 * Reads an encoded record (a scanned, pushed or served secure-channel message): its type
 * (bodyType: 0 activation, 2 channel check, 3 transaction), the token serial, the body, and
 * whether the body is encrypted (extraFlag).
 */
public final class MessageParser {

    private MessageParser() {
    }

    public static ParseResult parse(String text) {
        DecodeResult result = CodeDecoder.decode(text);
        return new ParseResult(result.getStatus(), result.getData());
    }
}
