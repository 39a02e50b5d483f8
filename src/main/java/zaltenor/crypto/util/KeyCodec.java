package zaltenor.crypto.util;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;

import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;

/**
 * Hex forms of the P-256 keys of {@link CipherHelper}: a public key is its 32-byte x-coordinate
 * (the sign of y does not change an ECDH result), a private key its 32-byte scalar.
 */
public final class KeyCodec {

    public static String encodePublicKey(ECPublicKeyParameters publicKey) {
        return ByteStringUtils.toHex(publicKey.getQ().normalize().getAffineXCoord().getEncoded());
    }

    public static String encodePrivateKey(ECPrivateKeyParameters privateKey) {
        return ByteStringUtils.toHex(BigIntegers.asUnsignedByteArray(32, privateKey.getD()));
    }

    public static ECPublicKeyParameters decodePublicKey(String hex) {
        byte[] point = Arrays.prepend(hexToBytes(hex), (byte) 0x02);
        return new ECPublicKeyParameters(CipherHelper.DOMAIN.getCurve().decodePoint(point), CipherHelper.DOMAIN);
    }

    public static byte[] hexToBytes(String hex) {
        return ByteStringUtils.decodeHex(hex);
    }
}
