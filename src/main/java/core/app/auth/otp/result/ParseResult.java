package core.app.auth.otp.result;

import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;

/**
 * A decoded record: return code 0 and the record, or the decoder's error code.
 */
public class ParseResult {
    private final int returnCode;
    private final AuthRecordData record;

    public ParseResult(int returnCode, AuthRecordData record) {
        this.returnCode = returnCode;
        this.record = record;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public AuthRecordData getRecord() {
        return record;
    }
}
