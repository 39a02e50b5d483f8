package zaltenor.crypto;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.zaltenor.client.exceptions.ZALTENORException;

import zaltenor.crypto.util.CipherHelper;
import zaltenor.crypto.util.KeyCodec;
import zaltenor.crypto.model.CipherEnvelope;
import zaltenor.crypto.model.CipherPayload;
import zaltenor.crypto.model.DecryptResult;

import strings.StringDecoder;

import java.io.ByteArrayOutputStream;

/**
 * <p>The <b>ZalteNorCrypto</b> handles check digit verification and the cryptographic
 * operations on envelopes and payloads.</p>
 */
public final class ZaltenorCrypto {

    //
    // Compute Luhn digit
    //

    /**
     * Computes the Luhn check digit for the given digit values.
     *
     * @param digits the digit values (each between 0 and 9)
     * @return the Luhn check digit (nonnegative byte)
     */
    private static byte luhnCheckDigit(final byte[] digits) {
        // The flag starts so that the rightmost digit is always doubled, because the check digit
        // is appended after it. Example: 7,9,9,2,7,3,9,8,7,1 sums to 67, giving check digit 3.
        boolean odd = (digits.length % 2) != 0;
        int total = 0;
        for (int i = 0; i < digits.length; i++) {
            int digit = digits[i];
            if (odd) {
                digit *= 2;
                if (digit > 9) {
                    // For products 10 to 18 this equals subtracting 9; for example, 16 becomes 7.
                    digit = digit / 10 + (digit % 10);
                }
            }
            total += digit;
            odd ^= true;
        }
        int remainder = total % 10;
        return (byte) (remainder != 0 ? 10 - remainder : 0);
    }

    /**
     * Builds a {@link CipherEnvelope} for the given input with a freshly generated key pair.
     *
     * @param input the input string, at most 512 characters
     * @param secure passed on to the payload builder
     * @return the built {@link CipherEnvelope}
     * @throws ZALTENORException if the input is too long or an operation fails
     */
    private static CipherEnvelope buildEnvelope(final String input, final boolean secure) throws ZALTENORException {
        try {
            // Exactly 512 characters are still accepted; a null input passes this check and goes
            // on to buildPayload.
            if (input != null && input.length() > 512) {
                throw new ZALTENORException(-4502);
            }
            // Generate a new key pair
            final AsymmetricCipherKeyPair kp = CipherHelper.generateKeyPair();
            // Encode its public and private parts
            final String pk = KeyCodec.encodePublicKey((ECPublicKeyParameters) kp.getPublic());
            final String sk = KeyCodec.encodePrivateKey((ECPrivateKeyParameters) kp.getPrivate());
            // Build the payload from the input
            final byte[] yt = CipherHelper.buildPayload(input, secure);
            final String ytHex = ByteStringUtils.encode(yt);
            // Random 4-byte value appended to the public key
            final String iv2 = ByteStringUtils.encode(CipherHelper.randomBytes(4));
            // Combine the payload with pk||iv2 and a random 16-byte iv
            final byte[] iv1 = CipherHelper.randomBytes(16);
            // pk and iv2 are concatenated as text before the conversion.
            final String cyp = ByteStringUtils.encode(CipherHelper.assemble(true, yt, ByteStringUtils.decode(pk + iv2), iv1));
            final String iv1hex = ByteStringUtils.encode(iv1);
            // The private key and both random values go back to the caller; nothing is kept in
            // this class.
            return new CipherEnvelope(ytHex, cyp, sk, iv1hex, iv2);
        } catch (final ZALTENORException e) {
            throw e;
        } catch (final Exception e) {
            throw new ZALTENORException(-4501, e);
        }
    }

    /**
     * Transforms {@code sk} with {@code key} and {@code iv1} and checks that the result ends with {@code iv2}.
     *
     * @param iv2 the expected trailing hex value
     * @param sk  the hex-encoded data to transform
     * @param key the key
     * @param iv1 the hex-encoded initialization vector
     * @return the hex-encoded part of the result before {@code iv2}
     * @throws ZALTENORException if the transformation or the check fails
     */
    private static String decryptAndVerify(final String iv2, final String sk, final byte[] key, final String iv1) throws ZALTENORException {

        final String decrypted;
        try {
            // Any failure of the transformation is reported as -4524, the same code as a trailing
            // mismatch.
            decrypted = ByteStringUtils.encode(CipherHelper.transform(false, key, ByteStringUtils.decode(sk), ByteStringUtils.decode(iv1)));
        } catch (final ZALTENORException pe) {
            throw new ZALTENORException(-4524, pe);
        }
        // The result must be twice as long as iv2: its second half has to equal iv2, and its first
        // half is returned. With an 8-character iv2, a 16-character result passes and its first 8
        // characters come back. A result shorter than iv2 makes substring throw, which the public
        // callers turn into -4501.
        final String token = decrypted.substring(0, iv2.length());
        final String trailer = decrypted.substring(iv2.length());
        if (!iv2.equals(trailer)) {
            throw new ZALTENORException(-4524);
        }
        return token;

    }

    /**
     * Validates the inputs of {@link #decryptBlock}.
     *
     * @param block the first hex-encoded input
     * @param key the second hex-encoded input, 32 characters
     * @param iv1 the hex-encoded initialization vector, 32 characters
     * @throws ZALTENORException if an input is empty, of wrong length or not hex
     */
    private static void validateBlock(final String block, final String key, final String iv1) throws ZALTENORException {
        // For block, only emptiness and hex form are checked; unlike key and iv1, its length is not
        // limited here.
        if (ByteStringUtils.isNullOrEmpty(block)) {
            throw new ZALTENORException(-4532);
        }
        if (!ByteStringUtils.isHexString(block)) {
            throw new ZALTENORException(-4533);
        }
        if (ByteStringUtils.isNullOrEmpty(key)) {
            throw new ZALTENORException(-4529);
        }
        if (key.length() != 32) {
            throw new ZALTENORException(-4530);
        }
        if (!ByteStringUtils.isHexString(key)) {
            throw new ZALTENORException(-4531);
        }
        if (ByteStringUtils.isNullOrEmpty(iv1)) {
            throw new ZALTENORException(-4521);
        }
        if (iv1.length() != 32) {
            throw new ZALTENORException(-4522);
        }
        if (!ByteStringUtils.isHexString(iv1)) {
            throw new ZALTENORException(-4523);
        }
    }

    /**
     * Validates the inputs of {@link #createPayload}.
     *
     * @param yt    hex-encoded, 32 characters
     * @param pk    hex-encoded, 64 characters
     * @param cyp   hex-encoded, 128 characters
     * @param sk    hex-encoded, 32 characters
     * @param iv2   hex-encoded, 8 characters
     * @param iv1   hex-encoded, 32 characters
     * @throws ZALTENORException if an input is empty, of wrong length or not hex
     */
    private static void validateEnvelope(final String yt, final String pk, final String cyp, final String sk, final String iv2, final String iv1) throws ZALTENORException {
        // Each field is checked for emptiness, then length, then hex form, in argument order; the
        // first failure decides the code.
        if (ByteStringUtils.isNullOrEmpty(yt)) {
            throw new ZALTENORException(-4503);
        }
        if (yt.length() != 32) {
            throw new ZALTENORException(-4504);
        }
        if (!ByteStringUtils.isHexString(yt)) {
            throw new ZALTENORException(-4505);
        }

        if (ByteStringUtils.isNullOrEmpty(pk)) {
            throw new ZALTENORException(-4506);
        }
        if (pk.length() != 64) {
            throw new ZALTENORException(-4507);
        }
        if (!ByteStringUtils.isHexString(pk)) {
            throw new ZALTENORException(-4508);
        }

        if (ByteStringUtils.isNullOrEmpty(cyp)) {
            throw new ZALTENORException(-4509);
        }
        if (cyp.length() != 128) {
            throw new ZALTENORException(-4510);
        }
        if (!ByteStringUtils.isHexString(cyp)) {
            throw new ZALTENORException(-4511);
        }

        if (ByteStringUtils.isNullOrEmpty(sk)) {
            throw new ZALTENORException(-4512);
        }
        if (sk.length() != 32) {
            throw new ZALTENORException(-4513);
        }
        if (!ByteStringUtils.isHexString(sk)) {
            throw new ZALTENORException(-4514);
        }

        if (ByteStringUtils.isNullOrEmpty(iv2)) {
            throw new ZALTENORException(-4515);
        }
        if (iv2.length() != 8) {
            throw new ZALTENORException(-4516);
        }
        if (!ByteStringUtils.isHexString(iv2)) {
            throw new ZALTENORException(-4517);
        }

        if (ByteStringUtils.isNullOrEmpty(iv1)) {
            throw new ZALTENORException(-4521);
        }
        if (iv1.length() != 32) {
            throw new ZALTENORException(-4522);
        }
        if (!ByteStringUtils.isHexString(iv1)) {
            throw new ZALTENORException(-4523);
        }
    }

    //
    // Validation
    //

    /**
     * Verifies the check digit contained in the last character of the given string. If {@code secure}
     * is {@code false} it applies the Luhn algorithm, if {@code true} it applies the checksum digit.
     *
     * @param input  the given input
     * @param secure if false it will perform a Luhn digit verification
     * @throws ZALTENORException if the input is empty, too short, too long or the check digit does not match
     */
    private static void verifyCheckDigit(final String input, final boolean secure) throws ZALTENORException {
        try {
            if (ByteStringUtils.isNullOrEmpty(input)) {
                throw new ZALTENORException(-4525);
            }
            // Accepts 4 to 512 characters, check digit included. The last character is compared
            // with the value computed from all earlier ones.
            if (input.length() < 4) {
                throw new ZALTENORException(-4526);
            }
            if (input.length() > 512) {
                throw new ZALTENORException(-4527);
            }
            final char givenDigit = input.charAt(input.length() - 1);
            final char check = secure ? checksumDigit(input.substring(0, input.length() - 1)) : luhnCheckChar(input.substring(0, input.length() - 1));
            if (givenDigit != check) {
                throw new ZALTENORException(-4528);
            }
        } catch (final ZALTENORException pe) {
            throw pe;
        } catch (final Exception e) {
            throw new ZALTENORException(-4501, e);
        }
    }

    /**
     * Splits each byte of the given array into its decimal digits; the hundreds digit is written only
     * when it is not zero.
     *
     * @param values the array to expand
     * @return the expanded array
     */
    private static byte[] expandDigits(final byte[] values) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (int i = 0; i < values.length; i++) {
            byte value = values[i];
            // Example: 122 writes 1,2,2 and 57 writes 5,7. Values below 10 still write two digits,
            // so 7 writes 0,7.
            final int digit = value / 100;
            value %= 100;
            if (digit != 0) {
                os.write(digit);
            }
            os.write(value / 10);
            os.write(value % 10);
        }
        return os.toByteArray();
    }

    /**
     * Validates the envelope, derives its payload and transforms the given blocks with it.
     *
     * @param yt      see {@link #createPayload}
     * @param pk      see {@link #createPayload}
     * @param cyp     see {@link #createPayload}
     * @param sk      see {@link #createPayload}
     * @param ev2     the hex-encoded first block
     * @param verdict the optional hex-encoded second block, skipped when empty or equal to a fixed marker
     * @param iv2     see {@link #createPayload}
     * @param iv1     see {@link #createPayload}
     * @return the {@link DecryptResult}
     * @throws ZALTENORException if validation or an operation fails
     */
    public static DecryptResult decryptResult(final String yt,
                                              final String pk,
                                              final String cyp,
                                              final String sk,
                                              final String ev2,
                                              final String verdict,
                                              final String iv2,
                                              final String iv1) throws ZALTENORException {
        try {
            // Validate the envelope and derive the payload
            final CipherPayload payload = createPayload(yt,
                    pk,
                    cyp,
                    sk,
                    iv2,
                    iv1);

            String   op1;
            try {
                // new String uses the platform default charset.
                op1 = new String(decryptBlock(ev2, payload.getKey(), iv1));
            } catch (final ZALTENORException pe) {
                // Errors for an empty or non-hex ev2 get their own codes, so callers can tell
                // which block was rejected; key and iv1 errors pass through unchanged.
                if (pe.getErrorCode() == -4532) {
                    throw new ZALTENORException(-4518);
                } else if (pe.getErrorCode() == -4533) {
                    throw new ZALTENORException(-4519);
                } else {
                    throw pe;
                }
            }

            String   op2 = null;
            // The second block is optional
            if (!ByteStringUtils.isNullOrEmpty(verdict) && !verdict.equals(StringDecoder.decode(3988))) {
                try {
                    op2 = new String(decryptBlock(verdict, payload.getKey(), iv1));
                } catch (final ZALTENORException pe) {
                    if (pe.getErrorCode() == -4533) {
                        throw new ZALTENORException(-4520);
                    } else {
                        throw pe;
                    }
                }
            }
            return new DecryptResult(op1, op2, payload.getCipherText(), payload.getIv());
        } catch (final ZALTENORException pe) {
            throw pe;
        } catch (final Exception e) {
            throw new ZALTENORException(-4501, e);
        }
    }

    /**
     * Validates the inputs and transforms the hex-encoded {@code block} with {@code key} and {@code iv1}.
     *
     * @param block the hex-encoded block
     * @param key the hex-encoded key, 32 characters
     * @param iv1 the hex-encoded initialization vector, 32 characters
     * @return the transformed data
     * @throws ZALTENORException if validation or the transformation fails
     */
    public static byte[] decryptBlock(final String block, final String key, final String iv1) throws ZALTENORException {
        try {
            // Validation runs before the conversion, so empty or malformed input fails with its
            // own code rather than -4501.
            validateBlock(block, key, iv1);
            return CipherHelper.transform(false, ByteStringUtils.decode(key), ByteStringUtils.decode(block), ByteStringUtils.decode(iv1));
        } catch (final ZALTENORException pe) {
            throw pe;
        } catch (final Exception e) {
            throw new ZALTENORException(-4501, e);
        }
    }

    /**
     * Validates the given hex-encoded inputs and derives the {@link CipherPayload} from them.
     *
     * @param yt  the envelope's hex-encoded yt, 32 characters
     * @param pk  hex-encoded public key, 64 characters
     * @param cyp hex-encoded, 128 characters
     * @param sk  hex-encoded, 32 characters
     * @param iv2 the envelope's hex-encoded iv2, the expected trailing value, 8 characters
     * @param iv1 the envelope's hex-encoded iv1, the initialization vector, 32 characters
     * @return the derived payload
     * @throws ZALTENORException if validation or an operation fails
     */
    public static CipherPayload createPayload(final String yt,
                                               final String pk,
                                               final String cyp,
                                               final String sk,
                                               final String iv2,
                                               final String iv1) throws ZALTENORException {
        try {
            // Validation comes first, so malformed input fails with a specific code before any key
            // work.
            validateEnvelope(yt, pk, cyp, sk, iv2, iv1);
            final String opened = ByteStringUtils.encode(CipherHelper.assemble(false, ByteStringUtils.decode(yt), ByteStringUtils.decode(cyp), ByteStringUtils.decode(iv1)));
            final byte[] sharedKey = CipherHelper.wrap(KeyCodec.decodePublicKey(pk), KeyCodec.hexToBytes(opened));
            final String sharedKeyHex = ByteStringUtils.encode(sharedKey);
            // Transform sk and check the trailing iv2
            final String tk = decryptAndVerify(iv2, sk, sharedKey, iv1);
            // Transform again under a fresh random iv
            final byte[] dkIv1 = CipherHelper.randomBytes(16);
            final String dkIv1hex = ByteStringUtils.encode(dkIv1);
            final byte[] dkc = CipherHelper.transform(true, sharedKey, ByteStringUtils.decode(tk), dkIv1);
            final String cipherText = ByteStringUtils.encode(dkc);
            return new CipherPayload(sharedKeyHex, cipherText, dkIv1hex);
        } catch (final ZALTENORException e) {
            throw e;
        } catch (final Exception e) {
            throw new ZALTENORException(-4501, e);
        }
    }

    //
    // Misc API
    //

    /**
     * Builds a {@link CipherEnvelope} for the given input.
     *
     * @param input the given input
     * @return the built {@link CipherEnvelope}
     * @throws ZALTENORException if the input is too long or an operation fails
     */
    public static CipherEnvelope createEnvelope(final String input) throws ZALTENORException {
        return buildEnvelope(input, false);
    }

    /**
     * Builds a {@link CipherEnvelope} for the given input in secure mode.
     *
     * @param input the given input
     * @return the built {@link CipherEnvelope}
     * @throws ZALTENORException if the input is too long or an operation fails
     */
    public static CipherEnvelope createSecureEnvelope(final String input) throws ZALTENORException {
        return buildEnvelope(input, true);
    }

    //
    // Validation API
    //

    /**
     * <p>Computes the Luhn check character of the given digit characters:</p>
     * <ol>
     *     <li>starting with the last, every second digit is doubled (minus 9 when above 9)</li>
     *     <li>all the digits are added</li>
     *     <li>what the sum lacks to the next multiple of 10 is returned as a digit character</li>
     * </ol>
     *
     * @param digits the digit characters
     * @return the check digit as {@code char}
     */
    private static char luhnCheckChar(final String digits) {
        final byte[] bytes = digits.getBytes();
        int sum = 0;
        // The last character is always doubled, because the check digit is appended after it.
        // Example: "7992739871" sums to 67, so '3'. Characters are taken to be '0' to '9'.
        boolean even = (bytes.length % 2) != 0;
        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] - 48;
            if (even) {
                value *= 2;
                if (value > 9) {
                    value -= 9;
                }
            }
            sum += value;
            even ^= true;
        }
        return (char) (48 + (10 - sum % 10) % 10);
    }

    /**
     * Expands the bytes of the given string into decimal digits and returns their Luhn check digit.
     *
     * @param input the string
     * @return the resulting Luhn digit as {@code char}
     */
    private static char checksumDigit(final String input) {
        // Example: "12" has bytes 49 and 50, which expand to 4,9,5,0. The 9 is doubled to 18 and
        // folded to 9, so the sum is 18 and the result is '2'.
        return (char) (48 + luhnCheckDigit(expandDigits(input.getBytes())));
    }

    /**
     * Verifies the Luhn digit contained in the given numeric string.
     *
     * @param input the numeric string with the appended check digit
     * @throws ZALTENORException if the verification fails
     */
    public static void verifyLuhn(final String input) throws ZALTENORException {
        verifyCheckDigit(input, false);
    }

    /**
     * Verifies the Luhn digit contained in the given numeric string.
     *
     * @param input the numeric string with the appended check digit
     * @throws ZALTENORException if the verification fails
     */
    public static void validateLuhn(final String input) throws ZALTENORException {
        verifyLuhn(input);
    }

    /**
     * Verifies the checksum digit contained in the given numeric string.
     *
     * @param input the numeric string with the appended check digit
     * @throws ZALTENORException if the verification fails
     */
    public static void verifyChecksum(final String input) throws ZALTENORException {
        verifyCheckDigit(input, true);
    }
}
