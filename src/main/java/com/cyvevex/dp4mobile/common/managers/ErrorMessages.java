package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.digipass.sdk.models.AuthRecord;
import com.cyvevex.digipass.sdk.models.DigipassException;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.card.CardModel;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.schema.config.ScanConfig;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;

import lombok.SneakyThrows;
import sdk.core.token.data.model.TokenConfig;
import sdk.core.token.data.model.TransactionResult;
import strings.StringDecoder;

/**
 * Texts for the error codes the SDKs report, and the token operations of the current profile's
 * token (SessionManager.getSession(); the code rules are SessionInfo's).
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * The message shown for an SDK error code: the configuration's error text for it (its key is
     * the code in decimal), else the code itself, which identifies the failure.
     */
    public static String getMessage(int code) {
        AppContext context = AppContext.getInstance();
        String text = context == null ? null
                : context.getResources().getErrorTexts().get(Integer.toString(code)).getText();
        return ByteStringUtils.isNullOrEmpty(text) ? Integer.toString(code) : text;
    }

    /**
     * The element's error text for a return code (its key is the code in decimal), else the code.
     * The source (0 token, 1 details service, 3 secure channel) does not change the text.
     */
    public static String forReturnCode(Element element, int returnCode, byte source) {
        String text = element.getError(Integer.toString(returnCode)).getText();
        return ByteStringUtils.isNullOrEmpty(text) ? getMessage(returnCode) : text;
    }

    /**
     * A one-time password from the PIN, or the response to the challenge; on failure the message
     * of the error.
     */
    public static String compose(String pin, String challenge) {
        try {
            return sign(0, pin, challenge == null ? null : new String[] {challenge}, false).getResponse();
        } catch (DigipassException e) {
            return getMessage(e.getErrorCode());
        }
    }

    /**
     * The signature of data fields (or, without any, a one-time password) under the token rule
     * with this index, with the host code when asked for. Fields must fit the rule's lengths.
     */
    @SneakyThrows
    public static TransactionResult buildResponse(Element element, int rule, String pin, String[] fields,
                                                  boolean hostCode) {
        try {
            TokenConfig.FieldLengths lengths = SessionManager.getSession().getFieldLengths(rule);
            for (int i = 0; fields != null && i < fields.length; i++) {
                int length = fields[i] == null ? 0 : fields[i].length();
                if (i >= lengths.getCount() || length < lengths.getMinimums()[i] || length > lengths.getLengths()[i]) {
                    throw new DigipassException(SessionInfo.FIELD_LENGTH);
                }
            }
            return sign(0, pin, fields, hostCode);
        } catch (DigipassException e) {
            throw error(element, e, (byte) 0);
        }
    }

    /** The signed response to a secure-channel message, with the key it names. */
    public static TransactionResult buildResult(String pin, AuthRecordData record, int keyIndex, Element labels,
                                                boolean hostCode) throws ControllerException {
        try {
            return sign(keyIndex, pin, new String[] {record.encoded}, hostCode);
        } catch (DigipassException e) {
            throw error(labels, e, (byte) 3);
        }
    }

    /** The decrypted body (hex) of an encrypted secure-channel message for the current profile. */
    public static String getMessage(AuthRecordData record, Element labels) throws ControllerException {
        try {
            return ByteStringUtils.toHex(SessionManager.getSession().open(record));
        } catch (DigipassException e) {
            throw error(labels, e, (byte) 3);
        }
    }

    /** A secure-channel record of the profile's token carrying the given body (hex), encrypted. */
    public static AuthRecordData decodeRecord(Profile profile, String body) throws ControllerException {
        try {
            return profile.getSession().seal(3, ByteStringUtils.decodeHex(body));
        } catch (DigipassException e) {
            throw new ControllerException(Integer.toString(e.getErrorCode()), getMessage(e.getErrorCode()));
        }
    }

    /** A copy of the operation's request. */
    public static Coordinates getCoordinates(ScanConfig operation) {
        return operation.getRequest().create();
    }

    /**
     * The operation's request with its markers filled: the code for marker 316, data field i for
     * the key of scanned field i (307 + i).
     */
    public static Coordinates createCoordinates(ScanConfig operation, String code, String[] data) {
        Coordinates request = getCoordinates(operation);
        TextUtils2.replaceInFields(request, StringDecoder.decode(316), code);
        for (int i = 0; data != null && i < data.length; i++) {
            TextUtils2.replaceInFields(request, StringDecoder.decode(307 + i), data[i]);
        }
        return request;
    }

    /**
     * The record to report for a card: the token of this serial's profile signs the card details
     * (without PIN). Null when no profile has this serial.
     */
    public static AuthRecord findRecord(CardModel card, String serialNumber) throws ControllerException {
        Profile profile = SessionManager.getStore().find(serialNumber);
        if (profile == null) {
            return null;
        }
        AuthRecord record = new AuthRecord();
        try {
            record.token = profile.getSession().generate(0, null, new String[] {card.getDetails()}, 0, false);
        } catch (DigipassException e) {
            throw new ControllerException(Integer.toString(e.getErrorCode()), getMessage(e.getErrorCode()));
        }
        return record;
    }

    /**
     * The code (and the host code) of the current token: one-time password on the time step
     * without fields, else over the fields. An expired token or a PIN of the wrong length fails.
     */
    private static TransactionResult sign(int keyIndex, String pin, String[] fields, boolean hostCode)
            throws DigipassException {
        SessionInfo session = SessionManager.getSession();
        if (session.isExpired()) {
            throw new DigipassException(SessionInfo.EXPIRED);
        }
        if (session.isPinRequired() && (pin == null || pin.length() != session.getPinLength())) {
            throw new DigipassException(SessionInfo.PIN_LENGTH);
        }
        long sequence = fields == null || fields.length == 0 ? session.getSequence() : 0;
        return new TransactionResult(session.generate(keyIndex, pin, fields, sequence, false),
                hostCode ? session.generate(keyIndex, pin, fields, sequence, true) : null);
    }

    private static ControllerException error(Element element, DigipassException e, byte source) {
        return new ControllerException(Integer.toString(e.getErrorCode()),
                forReturnCode(element, e.getErrorCode(), source));
    }
}
