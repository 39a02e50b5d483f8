package com.cyvevex.dp4mobile.common.utils;

import com.cyvevex.digipass.sdk.models.DigipassException;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.CryptoResult;
import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;
import com.cyvevex.digipass.sdk.utils.utilities.codec.CodeEncoder;
import com.cyvevex.dp4mobile.common.exceptions.FadParseException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import core.app.auth.otp.result.keys.KeyEntry;
import sdk.core.token.data.model.TokenConfig;

/**
 * A token instance, parsed from its activation data (FAD). The activation data is text of nine
 * fields separated by ';' (the last one may hold ';' itself):
 * <pre>
 * serial;expiry;flags;pinLength;codeLength;rules;keys;label;data
 * </pre>
 * serial: 3 characters and 7 digits (empty when unknown); expiry: seconds since 1970 after which
 * the token refuses to work (0: never); flags: the sum of 1 (a PIN is required), 2 (codes are
 * alphanumeric), 4 (a PIN change asks for the current PIN); pinLength: PIN characters; codeLength:
 * characters of a code (1 to 12); rules: one per token index, separated by '/', each its data
 * fields separated by '.', a field given as "min-max" characters (an empty rule has no field);
 * keys: 32 hex characters each, separated by '/', a '+' after a key marks it secured (key index =
 * position); label: the token's label; data: text shown after activation (may be empty).
 * <p>
 * Codes (generate): k = AES_key(MD5(serial ":" PIN)); the input is one byte (1 for a host code,
 * else 0), the moving factor as 8 bytes big-endian, then each data field in UTF-8 followed by a
 * zero byte; it is padded with 0x80 and zero bytes to whole blocks and AES-CBC-encrypted under k
 * with a zero IV. The first 8 bytes of the last block, as an unsigned number modulo 10^codeLength
 * (36^codeLength when alphanumeric), written in that base with leading zeros, upper case, is the
 * code. The moving factor is the time step (getSequence) for a code without data, else 0.
 * <p>
 * Secure messages (seal/open) are codec records (CodeEncoder): body type = message type, extra
 * type 1 with an 8-byte nonce as trailer, body = AES-CTR under key 0 with IV nonce||0^8, and
 * authenticator = the first 8 bytes of the AES-CBC-MAC (padded as above) under key 0 of: type
 * byte, serial (ASCII), nonce, encrypted body.
 */
public class SessionInfo {
    public static final int TIME_STEP = 30;
    public static final int PIN_LENGTH = -4010;
    public static final int EXPIRED = -4011;
    public static final int NO_KEY = -4012;
    public static final int FIELD_LENGTH = -4013;
    public static final int WRONG_PROFILE = -4014;
    public static final int BAD_MESSAGE = -4015;
    public static final int BAD_ACTIVATION_DATA = -4020;

    /** AES on the BouncyCastle path of ByteStringUtils, and its modes. */
    private static final byte AES = 4;
    private static final byte ECB = 1;
    private static final byte CBC = 2;
    private static final byte CTR = 4;

    private final String serialNumber;
    private final long expiry;
    private final int flags;
    private final int pinLength;
    private final int codeLength;
    private final TokenConfig.FieldLengths[] rules;
    private final KeyEntry[] keys;
    private final String label;
    private final String data;

    public SessionInfo(String activationData) throws FadParseException {
        String[] f = activationData == null ? new String[0] : activationData.split(";", 9);
        if (f.length != 9 || !(f[0].isEmpty() || f[0].matches("[0-9A-Z]{3}[0-9]{7}"))) {
            throw new FadParseException(BAD_ACTIVATION_DATA);
        }
        try {
            serialNumber = f[0];
            expiry = Long.parseLong(f[1]);
            flags = Integer.parseInt(f[2]);
            pinLength = Integer.parseInt(f[3]);
            codeLength = Integer.parseInt(f[4]);
            String[] r = f[5].split("/", -1);
            rules = new TokenConfig.FieldLengths[r.length];
            for (int i = 0; i < r.length; i++) {
                String[] fields = r[i].isEmpty() ? new String[0] : r[i].split("\\.");
                int[] min = new int[fields.length];
                int[] max = new int[fields.length];
                for (int j = 0; j < fields.length; j++) {
                    String[] range = fields[j].split("-");
                    min[j] = Integer.parseInt(range[0]);
                    max[j] = Integer.parseInt(range[range.length - 1]);
                }
                rules[i] = new TokenConfig.FieldLengths(min, max);
            }
            String[] k = f[6].split("/");
            keys = new KeyEntry[k.length];
            for (int i = 0; i < k.length; i++) {
                String hex = k[i].replace("+", "");
                if (!ByteStringUtils.isHexString(hex) || hex.length() != 32) {
                    throw new FadParseException(BAD_ACTIVATION_DATA);
                }
                keys[i] = new KeyEntry(ByteStringUtils.decodeHex(hex), k[i].endsWith("+"));
            }
        } catch (NumberFormatException e) {
            throw new FadParseException(BAD_ACTIVATION_DATA);
        }
        if (codeLength < 1 || codeLength > 12) {
            throw new FadParseException(BAD_ACTIVATION_DATA);
        }
        label = f[7];
        data = f[8];
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean isSerialUnknown() {
        return serialNumber.isEmpty();
    }

    public String getLabel() {
        return label;
    }

    public boolean hasData() {
        return !data.isEmpty();
    }

    public String getData() {
        return data;
    }

    /** The token clock, in seconds. */
    public long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /** The current time step: the moving factor of codes without data. */
    public long getSequence() {
        return getTimestamp() / TIME_STEP;
    }

    public boolean isExpired() {
        return expiry != 0 && getTimestamp() > expiry;
    }

    public boolean isActive() {
        return !isExpired();
    }

    public boolean isPinRequired() {
        return (flags & 1) != 0;
    }

    public boolean isAlphanumeric() {
        return (flags & 2) != 0;
    }

    public boolean isCurrentPinRequired() {
        return (flags & 4) != 0;
    }

    public int getPinLength() {
        return pinLength;
    }

    public TokenConfig.FieldLengths getFieldLengths(int index) {
        return rules[index];
    }

    /** The key with this index, or null when the token has none. */
    public KeyEntry getKey(int index) {
        return index >= 0 && index < keys.length ? keys[index] : null;
    }

    /** The newest key. */
    public int getActiveKeyIndex() {
        return keys.length - 1;
    }

    /**
     * The code of this token for the PIN, the data fields (null or none: a one-time password) and
     * the moving factor, computed with the key of the given index (see the class comment).
     */
    public String generate(int keyIndex, String pin, String[] fields, long sequence, boolean hostCode)
            throws DigipassException {
        KeyEntry key = getKey(keyIndex);
        if (!KeyUtils.isValid(key)) {
            throw new DigipassException(NO_KEY);
        }
        ByteArrayOutputStream input = new ByteArrayOutputStream();
        input.write(hostCode ? 1 : 0);
        for (int i = 7; i >= 0; i--) {
            input.write((int) (sequence >>> (8 * i)));
        }
        for (int i = 0; fields != null && i < fields.length; i++) {
            byte[] field = (fields[i] == null ? "" : fields[i]).getBytes(StandardCharsets.UTF_8);
            input.write(field, 0, field.length);
            input.write(0);
        }
        byte[] seed = (serialNumber + ":" + (pin == null ? "" : pin)).getBytes(StandardCharsets.UTF_8);
        byte[] pinKey = check(ByteStringUtils.encrypt(AES, ECB, key.getSecret(), null,
                check(ByteStringUtils.hash((byte) 1, seed))));
        byte[] mac = mac(pinKey, input.toByteArray());
        int radix = isAlphanumeric() ? 36 : 10;
        String code = new BigInteger(1, Arrays.copyOf(mac, 8))
                .mod(BigInteger.valueOf(radix).pow(codeLength)).toString(radix).toUpperCase(Locale.ROOT);
        StringBuilder padded = new StringBuilder();
        for (int i = code.length(); i < codeLength; i++) {
            padded.append('0');
        }
        return padded.append(code).toString();
    }

    /** Encrypts a message body for this token into an encoded record of the given type. */
    public AuthRecordData seal(int type, byte[] body) throws DigipassException {
        AuthRecordData record = new AuthRecordData();
        record.version = 1;
        record.bodyType = (byte) type;
        record.extraType = 1;
        record.serialNumber = serialNumber;
        byte[] nonce = Arrays.copyOf(check(ByteStringUtils.hash((byte) 1,
                (getTimestamp() + ByteStringUtils.toHex(body)).getBytes(StandardCharsets.UTF_8))), 8);
        byte[] encrypted = check(ByteStringUtils.encrypt(AES, CTR, channelKey(), Arrays.copyOf(nonce, 16), body));
        record.body = ByteStringUtils.toHex(encrypted);
        record.trailerSerial = ByteStringUtils.toHex(nonce);
        record.authenticator = ByteStringUtils.toHex(authenticate(record.bodyType, nonce, encrypted));
        record.encoded = CodeEncoder.encode(record).getEncoded();
        if (record.encoded == null) {
            throw new DigipassException(BAD_MESSAGE);
        }
        return record;
    }

    /**
     * The decrypted body of an encrypted record; a record sealed for another token, or changed,
     * fails with WRONG_PROFILE.
     */
    public byte[] open(AuthRecordData record) throws DigipassException {
        if (!serialNumber.equals(record.serialNumber) || record.trailerSerial == null) {
            throw new DigipassException(WRONG_PROFILE);
        }
        byte[] nonce = ByteStringUtils.decodeHex(record.trailerSerial);
        byte[] encrypted = ByteStringUtils.decodeHex(record.body);
        if (!ByteStringUtils.toHex(authenticate(record.bodyType, nonce, encrypted)).equals(record.authenticator)) {
            throw new DigipassException(WRONG_PROFILE);
        }
        return check(ByteStringUtils.decrypt(AES, CTR, channelKey(), Arrays.copyOf(nonce, 16), encrypted));
    }

    private byte[] channelKey() throws DigipassException {
        if (!KeyUtils.isValid(getKey(0))) {
            throw new DigipassException(NO_KEY);
        }
        return getKey(0).getSecret();
    }

    private byte[] authenticate(byte type, byte[] nonce, byte[] encrypted) throws DigipassException {
        ByteArrayOutputStream input = new ByteArrayOutputStream();
        input.write(type);
        byte[] serial = serialNumber.getBytes(StandardCharsets.US_ASCII);
        input.write(serial, 0, serial.length);
        input.write(nonce, 0, nonce.length);
        input.write(encrypted, 0, encrypted.length);
        return Arrays.copyOf(mac(channelKey(), input.toByteArray()), 8);
    }

    /** The last block of the AES-CBC encryption (zero IV) of the input padded with 0x80 and zeros. */
    private static byte[] mac(byte[] key, byte[] input) throws DigipassException {
        byte[] padded = Arrays.copyOf(input, (input.length / 16 + 1) * 16);
        padded[input.length] = (byte) 0x80;
        byte[] out = check(ByteStringUtils.encrypt(AES, CBC, key, null, padded));
        return Arrays.copyOfRange(out, out.length - 16, out.length);
    }

    private static byte[] check(CryptoResult result) throws DigipassException {
        if (result.getStatus() != 0) {
            throw new DigipassException(result.getStatus());
        }
        return result.getData();
    }
}
