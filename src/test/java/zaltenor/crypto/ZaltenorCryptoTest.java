/*
 * Tests ZaltenorCrypto by playing the server half of its key exchange with CipherHelper and
 * KeyCodec, and by checking the error codes of its input checks. The first test makes an envelope,
 * opens it as a server would, derives a key from a fresh key pair, and encrypts a key check, a
 * result and a verdict under that key. decryptResult must then recover all three. The test then
 * feeds a wrong nonce, a tampered envelope, non-hex text, a wrong yt and overlong input, and
 * compares the codes. The second test covers the Luhn and checksum checks.
 */
package zaltenor.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.zaltenor.client.exceptions.ZALTENORException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import zaltenor.crypto.model.CipherEnvelope;
import zaltenor.crypto.model.DecryptResult;
import zaltenor.crypto.util.CipherHelper;
import zaltenor.crypto.util.KeyCodec;

public class ZaltenorCryptoTest {

    private static byte[] hex(String text) {
        return ByteStringUtils.decodeHex(text);
    }

    /**
     * Returns the error code of the ZALTENORException the call must throw. assertThrows fails the
     * test if nothing is thrown or another type is.
     */
    private static int code(ThrowingRunnable call) {
        return assertThrows(ZALTENORException.class, call).getErrorCode();
    }

    @Test
    public void envelopeReplyAndPayloadRoundTrip() throws Exception {
        CipherEnvelope envelope = ZaltenorCrypto.createEnvelope("12345678");

        // server side: opens cyp with the code's key, answers under the ECDH key
        byte[] yt = CipherHelper.buildPayload("12345678", false);
        assertEquals(envelope.getYt(), ByteStringUtils.toHex(yt));
        byte[] iv = hex(envelope.getIv1());
        byte[] opened = CipherHelper.assemble(false, yt, hex(envelope.getCyp()), iv);
        // Bytes 32 to 35 of the opened block equal iv2, the nonce the client expects back inside
        // sk.
        assertEquals(envelope.getIv2(), ByteStringUtils.toHex(Arrays.copyOfRange(opened, 32, 36)));
        AsymmetricCipherKeyPair server = CipherHelper.generateKeyPair();
        String pk = KeyCodec.encodePublicKey((ECPublicKeyParameters) server.getPublic());
        // Encoding pk and decoding it again mirrors the string the client receives.
        byte[] k = CipherHelper.wrap(KeyCodec.decodePublicKey(pk), opened);
        byte[] tk = {1, 2, 3, 4};
        // sk is tk followed by iv2, for example 01020304 and the four nonce bytes, eight bytes in
        // all.
        String sk = ByteStringUtils.toHex(CipherHelper.transform(true, k, concat(tk, hex(envelope.getIv2())), iv));
        String ev2 = ByteStringUtils.toHex(CipherHelper.transform(true, k, "granted".getBytes(StandardCharsets.UTF_8), iv));
        String verdict = ByteStringUtils.toHex(CipherHelper.transform(true, k, "ok".getBytes(StandardCharsets.UTF_8), iv));

        DecryptResult result = ZaltenorCrypto.decryptResult(envelope.getYt(), pk, envelope.getCyp(), sk, ev2, verdict,
                envelope.getIv2(), envelope.getIv1());
        assertEquals("granted", result.getOp1());
        assertEquals("ok", result.getOp2());
        // The returned cipher text decrypts under k with the returned iv back to tk.
        assertArrayEquals(tk, CipherHelper.transform(false, k, hex(result.getCipherText()), hex(result.getIv())));
        // An empty verdict gives a null op2 rather than an error.
        assertNull(ZaltenorCrypto.decryptResult(envelope.getYt(), pk, envelope.getCyp(), sk, ev2, "",
                envelope.getIv2(), envelope.getIv1()).getOp2());

        // a reply that does not carry the envelope's nonce, or a tampered envelope
        assertEquals(-4524, code(() -> ZaltenorCrypto.createPayload(envelope.getYt(), pk, envelope.getCyp(), sk,
                "00000000", envelope.getIv1())));
        // Swapping only the first hex digit, for example "0a…" to "1a…", changes one byte of cyp.
        String tampered = (envelope.getCyp().startsWith("0") ? "1" : "0") + envelope.getCyp().substring(1);
        assertEquals(-4501, code(() -> ZaltenorCrypto.createPayload(envelope.getYt(), pk, tampered, sk,
                envelope.getIv2(), envelope.getIv1())));
        // "XY" is not hex.
        assertEquals(-4519, code(() -> ZaltenorCrypto.decryptResult(envelope.getYt(), pk, envelope.getCyp(), sk, "XY",
                null, envelope.getIv2(), envelope.getIv1())));
        assertEquals(-4504, code(() -> ZaltenorCrypto.createPayload("00", pk, envelope.getCyp(), sk,
                envelope.getIv2(), envelope.getIv1())));
        char[] longInput = new char[513];
        Arrays.fill(longInput, '1');
        assertEquals(-4502, code(() -> ZaltenorCrypto.createSecureEnvelope(new String(longInput))));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void checksCheckDigits() throws Exception {
        // Luhn: doubling from the last digit before the check digit, which completes the sum to ten
        ZaltenorCrypto.verifyLuhn("79927398713");
        // For 4992739872, doubling every second digit from the right and summing the digits gives
        // 2+5+8+9+3+5+2+9+9+8 = 60, a multiple of ten.
        ZaltenorCrypto.validateLuhn("4992739872");
        assertEquals(-4528, code(() -> ZaltenorCrypto.validateLuhn("79927398716")));
        // Luhn over the decimal digits of the character bytes: "123" -> 4,9,5,0,5,1
        ZaltenorCrypto.verifyChecksum("1235");
        assertEquals(-4528, code(() -> ZaltenorCrypto.verifyChecksum("1234")));
        // Empty input and three-digit input give codes of their own, apart from the check-digit
        // failure.
        assertEquals(-4525, code(() -> ZaltenorCrypto.verifyLuhn("")));
        assertEquals(-4526, code(() -> ZaltenorCrypto.verifyLuhn("123")));
        char[] longInput = new char[513];
        Arrays.fill(longInput, '1');
        assertEquals(-4527, code(() -> ZaltenorCrypto.verifyChecksum(new String(longInput))));
    }
}
