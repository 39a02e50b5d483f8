/*
 * Supplies the P-256 and AES-128 steps of the activation exchange, all drawing on one curve domain
 * and one SecureRandom. assemble seals data by calling transform and then appending a tag from
 * tag; to open, it checks the tag first and calls transform only when the tag matches. wrap runs
 * ECDH on the same domain that generateKeyPair uses, so a public key from KeyCodec can meet a
 * generated scalar. Cipher and tag failures surface as ZALTENORException -4501, with the cause
 * kept when there is one.
 */
package zaltenor.crypto.util;

import com.cyvevex.digipass.sdk.utils.utilities.BouncyCastleEngine;
import com.cyvevex.zaltenor.client.exceptions.ZALTENORException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/**
 * Primitives of the activation exchange: P-256 key pairs, AES-128-CBC-PKCS7 ({@link #transform}),
 * the sealed envelope ({@link #assemble}: transform, then a 16-byte HMAC-SHA256 tag over iv and
 * ciphertext) and the shared key ({@link #wrap}: ECDH, hashed to 16 bytes).
 */
public final class CipherHelper {

    /**
     * This field is package-visible so that KeyCodec decodes points on this same curve. An ECDH
     * agreement needs both keys on one domain.
     */
    static final ECDomainParameters DOMAIN = new ECDomainParameters(CustomNamedCurves.getByOID(SECObjectIdentifiers.secp256r1));
    /**
     * One generator serves both key pairs and randomBytes.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    public static AsymmetricCipherKeyPair generateKeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
        return generator.generateKeyPair();
    }

    /**
     * A length of 0 gives an empty array.
     */
    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /**
     * The 16-byte key derived from the user's code: SHA-256 of the mode byte (1 secure, 0 plain)
     * and the code's UTF-8 bytes, cut to 16 bytes.
     */
    public static byte[] buildPayload(String input, boolean secure) {
        // The mode byte goes first. For example, "1234" in secure mode becomes the five bytes 01
        // 31 32 33 34.
        byte[] text = Arrays.prepend(input.getBytes(StandardCharsets.UTF_8), (byte) (secure ? 1 : 0));
        // Only the first 16 bytes of the digest are kept, which is the AES-128 key size that
        // transform takes.
        return Arrays.copyOf(BouncyCastleEngine.digest((byte) 3, text).getData(), 16);
    }

    public static byte[] transform(boolean encrypt, byte[] key, byte[] data, byte[] iv) throws ZALTENORException {
        try {
            // A new cipher is built on each call, so calls share no cipher state.
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(AESEngine.newInstance()), new PKCS7Padding());
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
            // getOutputSize is an upper bound. Decryption strips padding, so the result is cut to
            // the real length. For example, 20 bytes encrypt to 32, and 16 bytes also encrypt to
            // 32 because a full padding block is added.
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            length += cipher.doFinal(out, length);
            return Arrays.copyOf(out, length);
        } catch (InvalidCipherTextException | RuntimeException e) {
            throw new ZALTENORException(-4501, e);
        }
    }

    public static byte[] assemble(boolean encrypt, byte[] key, byte[] data, byte[] iv) throws ZALTENORException {
        if (encrypt) {
            byte[] body = transform(true, key, data, iv);
            // The output is the ciphertext followed by a 16-byte tag over the iv and the
            // ciphertext. For example, 20 bytes of data give 32 + 16 = 48 bytes.
            return Arrays.concatenate(body, tag(key, iv, body));
        }
        // The last 16 bytes are taken as the tag, so data must be at least 16 bytes long. Shorter
        // data makes copyOf throw an unchecked exception instead.
        byte[] body = Arrays.copyOf(data, data.length - 16);
        // The comparison runs in constant time, and a mismatch throws before any decryption is
        // attempted.
        if (!Arrays.constantTimeAreEqual(tag(key, iv, body), Arrays.copyOfRange(data, body.length, data.length))) {
            throw new ZALTENORException(-4501);
        }
        return transform(false, key, body, iv);
    }

    /**
     * The iv is fed to the MAC before the body, so a changed iv also breaks the tag. Both the seal
     * and the check use this same order.
     */
    private static byte[] tag(byte[] key, byte[] iv, byte[] body) {
        HMac mac = new HMac(new SHA256Digest());
        mac.init(new KeyParameter(key));
        mac.update(iv, 0, iv.length);
        mac.update(body, 0, body.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        // The 32-byte HMAC-SHA256 output is cut to 16 bytes, the length that assemble appends and
        // strips.
        return Arrays.copyOf(out, 16);
    }

    /**
     * ECDH of the public key with the secret taken as a scalar (mod the group order): the shared
     * x-coordinate, hashed with SHA-256 and cut to 16 bytes.
     */
    public static byte[] wrap(ECPublicKeyParameters publicKey, byte[] secret) {
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        // The bytes are read as an unsigned number and reduced mod the group order, so any secret
        // length gives a scalar in range.
        agreement.init(new ECPrivateKeyParameters(new BigInteger(1, secret).mod(DOMAIN.getN()), DOMAIN));
        // The x-coordinate is left-padded to 32 bytes, so a coordinate with leading zero bytes
        // still hashes to the same key on both sides.
        byte[] shared = BigIntegers.asUnsignedByteArray(32, agreement.calculateAgreement(publicKey));
        return Arrays.copyOf(BouncyCastleEngine.digest((byte) 3, shared).getData(), 16);
    }
}
