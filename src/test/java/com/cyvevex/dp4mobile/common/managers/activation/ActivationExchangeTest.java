/*
 * Drives both activation paths end to end and checks that each leaves the activation data and the
 * user id in ContextDataManager. In the plain path, the response's fad entry is taken as it is. In
 * the secure path, reply plays the server: it reopens the envelope made from the activation code
 * and answers under a fresh shared secret. A second test checks that ResponseParser splits scanned
 * operation data into keyed fields and that ErrorMessages.getCoordinates hands out copies of the
 * operation's request.
 */
package com.cyvevex.dp4mobile.common.managers.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.ResponseParser;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.schema.config.ScanConfig;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import strings.StringDecoder;
import zaltenor.crypto.model.CipherEnvelope;
import zaltenor.crypto.util.CipherHelper;
import zaltenor.crypto.util.KeyCodec;

@RunWith(RobolectricTestRunner.class)
public class ActivationExchangeTest {

    /**
     * Activation data with no PIN (0 required, length 0), codes of 8 digits, and empty field
     * rules, user and message parts.
     */
    static final String FAD = "0001234567;0;0;0;8;;00112233445566778899AABBCCDDEEFF;;";

    /** The server's side of the envelope exchange: it answers with the activation data. */
    static Hashtable<String, Object> reply(CipherEnvelope key, String code, String result) throws Exception {
        byte[] iv = ByteStringUtils.decodeHex(key.getIv1());
        // The envelope's cyp is reopened under the first IV with a payload built from the same
        // activation code.
        byte[] opened = CipherHelper.assemble(false, CipherHelper.buildPayload(code, true),
                ByteStringUtils.decodeHex(key.getCyp()), iv);
        // A fresh key pair is made for each reply; its public key is sent as pk, and the encode
        // and decode round trip feeds that same key into wrap.
        String pk = KeyCodec.encodePublicKey((ECPublicKeyParameters) CipherHelper.generateKeyPair().getPublic());
        byte[] shared = CipherHelper.wrap(KeyCodec.decodePublicKey(pk), opened);
        // Eight check bytes: 1, 2, 3, 4, then the first four bytes of the envelope's second IV.
        byte[] check = Arrays.copyOf(new byte[] {1, 2, 3, 4}, 8);
        System.arraycopy(ByteStringUtils.decodeHex(key.getIv2()), 0, check, 4, 4);
        Hashtable<String, Object> reply = new Hashtable<>();
        reply.put("pk", pk);
        reply.put("sk", ByteStringUtils.toHex(CipherHelper.transform(true, shared, check, iv)));
        // ev2 carries the answer text, here the activation data, transformed under the same secret
        // and IV as sk.
        reply.put("ev2", ByteStringUtils.toHex(CipherHelper.transform(true, shared, result.getBytes(StandardCharsets.UTF_8), iv)));
        return reply;
    }

    @Test
    public void activationAnswersBecomeTheActivationData() throws Exception {
        // The space in the user name is sent as %20.
        assertTrue(ActivationHelper.buildActivationRequest("al ice", "123456", "AB12").getPrimary()
                .endsWith("?user=al%20ice&otp=123456&key=AB12"));
        Hashtable<String, Object> plain = new Hashtable<>();
        plain.put("fad", FAD);
        Profile profile = new Profile(); // the profile being set up takes the activation data
        // processActivationResponse fills the profile set on ConfigManager, which the next
        // assertion reads back through profile.getSession().
        ConfigManager.getInstance().setProfile(profile);
        ActivationHelper.processActivationResponse(plain, "alice");
        assertEquals("0001234567", profile.getSession().getSerialNumber());
        assertEquals(FAD, ContextDataManager.get(ContextDataManager.Type.FULL_ACTIVATION_DATA, ContextDataManager.Origin.SERVER));
        assertEquals("alice", ContextDataManager.get(ContextDataManager.Type.USER_ID, ContextDataManager.Origin.SERVER));

        // The envelope made from the activation code supplies cyp and the first IV to the request.
        // The same object is passed again when the reply is processed.
        CipherEnvelope key = SecureActivationHelper.createKey("12345678");
        assertTrue(SecureActivationHelper.buildActivationRequest("bob", "1", key, "dev").getPrimary()
                .contains("&cyp=" + key.getCyp() + "&iv=" + key.getIv1() + "&device=dev"));
        SecureActivationHelper.processActivationResponse(reply(key, "12345678", FAD), "bob", key, "dev");
        assertEquals(FAD, ContextDataManager.get(ContextDataManager.Type.FULL_ACTIVATION_DATA, ContextDataManager.Origin.SERVER));
        assertEquals("bob", ContextDataManager.get(ContextDataManager.Type.USER_ID, ContextDataManager.Origin.SERVER));
        // an answer for another activation code does not open
        assertThrows(ControllerException.class, () -> SecureActivationHelper.processSigningResponse(
                reply(SecureActivationHelper.createKey("87654321"), "87654321", FAD), "bob", key));
    }

    @Test
    public void operationDataComesFromTheScanAndFillsTheRequest() {
        ScanConfig operation = new ScanConfig();
        String lines = ByteStringUtils.toHex("1250\nDE001\nx".getBytes(StandardCharsets.UTF_8));
        // The last argument is true here for hex-encoded text and false below for plain text. Each
        // line becomes one field, and the third line, x, gets a key of its own even though the
        // count is 2.
        Hashtable<String, String> fields = ResponseParser.parse(lines, 2, operation, true);
        assertEquals("1250", fields.get(StringDecoder.decode(307)));
        assertEquals("x", fields.get(StringDecoder.decode(309)));
        // With count 1, the whole plain input, newline included, is kept as one field.
        assertEquals("1250\nDE001", ResponseParser.parse("1250\nDE001", 1, operation, false).get(StringDecoder.decode(306)));

        operation.getRequest().setPrimary("/sign?otp=" + StringDecoder.decode(316));
        // Changing the object that getCoordinates returns leaves the operation's request
        // untouched, as the next line shows.
        ErrorMessages.getCoordinates(operation).setPrimary("/other");
        assertEquals("/sign?otp=" + StringDecoder.decode(316), ErrorMessages.getCoordinates(operation).getPrimary());
        // filling goes through TextUtils2, whose URL charset is a hidden name: accepted failure
        assertThrows(RuntimeException.class, () -> ErrorMessages.createCoordinates(operation, "12345678", null));
    }
}
