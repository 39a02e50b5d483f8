package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.dp.core.SecureKeyValueStore;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FadParseException;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.schema.config.ClientConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.ScanConfig;
import com.cyvevex.dp4mobile.common.utils.DigitUtils;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.message.exception.SecureMessagingSDKException;
import core.app.auth.otp.MessageParser;
import core.app.auth.otp.result.ParseResult;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sdk.core.display.detail.DisplayDetail;
import sdk.core.token.data.model.TransactionResult;

@RunWith(RobolectricTestRunner.class)
public class TokenEngineTest {

    static final String KEY0 = "00112233445566778899AABBCCDDEEFF";
    // PIN of 4 required, codes of 8 digits; rule 0 no field, rule 1 one field, rule 2 two fields
    static final String FAD = "0001234567;0;1;4;8;/1-8/4-10.1-6;" + KEY0
            + "/0F1E2D3C4B5A69788796A5B4C3D2E1F0+;alice;Welcome";

    static SessionInfo activate(String activationData) {
        Profile profile = new Profile();
        profile.setActivationData(activationData);
        SessionManager.getStore().addProfile(profile);
        SessionManager.getStore().setCurrent(profile);
        return SessionManager.getSession();
    }

    @Test
    public void activationDataIsParsedAndKeptInTheSessionStorage() throws Exception {
        SessionManager.getInstance().open("tokens", "secret");
        ContextDataManager.put(FAD, ContextDataManager.Type.FULL_ACTIVATION_DATA, ContextDataManager.Origin.SERVER);
        SessionManager.getStore().addProfile(new Profile());
        SessionManager.getInstance().save();
        SessionManager.getInstance().create("secret");

        // a new start reads the store back from the storage
        SecureKeyValueStore.install(RuntimeEnvironment.getApplication());
        SessionManager.getInstance().open("tokens", "secret");
        SessionInfo session = SessionManager.getSession();
        assertEquals("0001234567", session.getSerialNumber());
        assertEquals("0001234567", SessionManager.getStore().getProfiles().get(0).getName());
        assertTrue(session.isPinRequired());
        assertEquals(4, session.getPinLength());
        assertEquals(2, session.getFieldLengths(2).getCount());
        assertEquals(10, session.getFieldLengths(2).getLengths()[0]);
        assertEquals(1, session.getActiveKeyIndex());
        assertTrue(session.getKey(1).isSecured());
        assertFalse(session.getKey(0).isSecured());
        assertEquals("Welcome", session.getData());

        for (String bad : new String[] {null, "garbage", FAD.replace(";0;1;", ";x;1;"),
                FAD.replace(KEY0, "ZZ" + KEY0.substring(2)), FAD.replace("0001234567", "12"),
                FAD.replace(";8;", ";0;")}) {
            assertEquals(SessionInfo.BAD_ACTIVATION_DATA,
                    assertThrows(FadParseException.class, () -> new SessionInfo(bad)).errorCode);
        }
    }

    /** The documented code rule, written here on BouncyCastle: a response to a challenge. */
    static String expected(String pin, String challenge) {
        byte[] seed = ("0001234567:" + pin).getBytes(StandardCharsets.UTF_8);
        MD5Digest md5 = new MD5Digest();
        md5.update(seed, 0, seed.length);
        byte[] hash = new byte[16];
        md5.doFinal(hash, 0);
        AESEngine aes = new AESEngine();
        aes.init(true, new KeyParameter(ByteStringUtils.decodeHex(KEY0)));
        byte[] key = new byte[16];
        aes.processBlock(hash, 0, key, 0);
        byte[] text = challenge.getBytes(StandardCharsets.UTF_8);
        byte[] input = new byte[9 + text.length + 1];
        System.arraycopy(text, 0, input, 9, text.length);
        CBCBlockCipherMac mac = new CBCBlockCipherMac(new AESEngine(), 128, new ISO7816d4Padding());
        mac.init(new KeyParameter(key));
        mac.update(input, 0, input.length);
        byte[] out = new byte[16];
        mac.doFinal(out, 0);
        return String.format("%08d", new BigInteger(1, Arrays.copyOf(out, 8)).mod(BigInteger.TEN.pow(8)));
    }

    @Test
    public void codesComeFromThePinAndTheChallenge() throws Exception {
        SessionInfo session = activate(FAD);
        String response = ErrorMessages.compose("1234", "5678");
        assertEquals(expected("1234", "5678"), response);
        assertEquals(response, ErrorMessages.compose("1234", "5678"));
        assertNotEquals(response, ErrorMessages.compose("4321", "5678"));
        assertNotEquals(response, ErrorMessages.compose("1234", "5679"));

        // a one-time password moves with the time step; the server checks it with the same rule
        long step = session.getSequence();
        String otp = ErrorMessages.compose("1234", null);
        SessionInfo server = new SessionInfo(FAD);
        assertTrue(otp.equals(server.generate(0, "1234", null, step, false))
                || otp.equals(server.generate(0, "1234", null, step + 1, false)));

        assertEquals(Integer.toString(SessionInfo.PIN_LENGTH), ErrorMessages.compose("123", "5678"));
        assertEquals(Integer.toString(SessionInfo.PIN_LENGTH), ErrorMessages.compose(null, null));
        activate(FAD.replace(";0;1;", ";1;1;"));
        assertEquals(Integer.toString(SessionInfo.EXPIRED), ErrorMessages.compose("1234", "5678"));
    }

    @Test
    public void dataFieldsAreSignedUnderTheRuleOfTheOperation() throws Exception {
        SessionInfo session = activate(FAD.replace(";1;4;8;", ";3;4;6;"));
        ScanConfig operation = new ScanConfig();
        operation.setCount(2);
        String[] fields = {"12345", "99"};
        TransactionResult result = ErrorMessages.buildResponse(operation, operation.getCount(), "1234", fields, true);
        SessionInfo server = new SessionInfo(FAD.replace(";1;4;8;", ";3;4;6;"));
        assertEquals(server.generate(0, "1234", fields, 0, false), result.getResponse());
        assertEquals(server.generate(0, "1234", fields, 0, true), result.getSecondResponse());
        assertTrue(result.getResponse().matches("[0-9A-Z]{6}"));
        assertNotEquals(result.getResponse(), result.getSecondResponse());
        assertNull(ErrorMessages.buildResponse(operation, 2, "1234", fields, false).getSecondResponse());

        assertEquals(4, DigitUtils.getMinLength(operation, session, 0));
        assertEquals(6, DigitUtils.getMaxLength(operation, session, 1));
        assertTrue(DigitUtils.isInvalid(operation, session, 1, "1234567"));
        assertFalse(DigitUtils.isInvalid(operation, session, 1, "12a4"));

        // a field of the wrong length, or more fields than the rule has
        for (String[] bad : new String[][] {{"123", "99"}, {"12345", "1234567"}, {"12345", "99", "1"}}) {
            ControllerException e = assertThrows(ControllerException.class,
                    () -> ErrorMessages.buildResponse(operation, 2, "1234", bad, false));
            assertEquals(Integer.toString(SessionInfo.FIELD_LENGTH), e.getKey());
        }
    }

    @Test
    public void aSecureMessageIsOpenedForItsProfileAndAnswered() throws Exception {
        activate(FAD);
        SessionInfo server = new SessionInfo(FAD);
        byte[] header = {1, DisplayDetail.TRANSACTION | DisplayDetail.CONFIRMABLE, 0};
        byte[] text = "Pay\nTransfer\n\nAmount\n10 EUR".getBytes(StandardCharsets.UTF_8);
        byte[] body = Arrays.copyOf(header, 3 + text.length);
        System.arraycopy(text, 0, body, 3, text.length);
        String message = server.seal(3, body).encoded;

        ParseResult parsed = MessageParser.parse(message);
        assertEquals(0, parsed.getReturnCode());
        AuthRecordData record = parsed.getRecord();
        assertEquals(3, record.bodyType);
        assertEquals("0001234567", record.serialNumber);
        assertTrue(record.extraFlag);
        ClientConfig config = new ClientConfig();
        DisplayDetail detail = dp.core.message.api.MessageParser.parse(ErrorMessages.getMessage(record, config));
        assertEquals(1, detail.getKeyIndex());
        assertTrue(detail.isTransaction() && detail.isConfirmable() && !detail.isDisplayOnly());
        assertEquals("Transfer", detail.getMessage().getText());
        assertEquals("10 EUR", detail.getPairs()[0].getValue().getText());

        TransactionResult response = ErrorMessages.buildResult("1234", record, detail.getKeyIndex(), config, false);
        assertEquals(server.generate(1, "1234", new String[] {message}, 0, false), response.getResponse());

        // changed on the way, or opened by another profile's token
        AuthRecordData changed = MessageParser.parse(message.substring(0, 40) + (message.charAt(40) == '0' ? '1' : '0')
                + message.substring(41)).getRecord();
        assertEquals("-4014", assertThrows(ControllerException.class,
                () -> ErrorMessages.getMessage(changed, config)).getKey());
        activate(FAD.replace("0001234567", "0007654321"));
        assertEquals("-4014", assertThrows(ControllerException.class,
                () -> ErrorMessages.getMessage(record, config)).getKey());
        activate(FAD.replace(KEY0, "FF" + KEY0.substring(2)));
        assertEquals("-4014", assertThrows(ControllerException.class,
                () -> ErrorMessages.getMessage(record, config)).getKey());

        // not a record, not a message body
        assertEquals(-4214, MessageParser.parse("not a message").getReturnCode());
        assertThrows(SecureMessagingSDKException.class, () -> dp.core.message.api.MessageParser.parse("0102"));
        assertThrows(SecureMessagingSDKException.class, () -> dp.core.message.api.MessageParser.parse(
                ByteStringUtils.toHex("\u0001\u0001\u0000a\nb".getBytes(StandardCharsets.UTF_8))));
    }
}
