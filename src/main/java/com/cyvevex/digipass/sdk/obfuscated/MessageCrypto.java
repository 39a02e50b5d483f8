/*
 * Derives an unlock key from a credential's identifier, a caller string and a 64-byte key joined
 * from four 16-byte parts, and uses it to decrypt the credential's stored primary or secondary
 * key. Auth records get a truncated MAC check, payload encryption or decryption under a 16-byte
 * IV, and serialisation through CodeEncoder. parseTlvPacket separately patches single bytes of a
 * length-checked packet from a table of nibble-coded tags.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.models.AuthRecord;
import com.cyvevex.digipass.sdk.models.DeviceCredential;
import com.cyvevex.digipass.sdk.models.DigipassException;
import com.cyvevex.digipass.sdk.models.PacketValidator;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.CryptoResult;
import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;
import com.cyvevex.digipass.sdk.utils.utilities.codec.CodeEncoder;
import com.cyvevex.digipass.sdk.utils.utilities.results.EncodeResult;

// Message crypto helpers (MAC and field cipher)
public final class MessageCrypto {
    // key parts, 16 bytes each (placeholder values)
    private static final byte[] keyPartA = new byte[16];
    /**
     * Joined in the order A, B, C, D at offsets 0, 16, 32 and 48 by deriveUnlockKey; reordering or
     * resizing them changes the derived key.
     */
    private static final byte[] keyPartB = new byte[16];
    private static final byte[] keyPartC = new byte[16];
    private static final byte[] keyPartD = new byte[16];

    /**
     * Set only by unpackTag: value is the table byte's high nibble plus one, 1 to 16, and valid is
     * true only when the low nibble is 1.
     */
    static final class TlvTag {
        private byte value;
        private boolean valid;

        private TlvTag() {
        }

        public static byte getValue(TlvTag that) {
            return that.value;
        }

        public static boolean isValid(TlvTag that) {
            return that.valid;
        }

        public static byte setValue(TlvTag that, byte value) {
            that.value = value;
            return value;
        }

        public static boolean setValid(TlvTag that, boolean valid) {
            that.valid = valid;
            return valid;
        }
    }

    /**
     * header comes from table byte 1 and items[i] from table byte i + 2; packet entries select
     * items by a 1-based index.
     */
    static final class TlvContainer {
        private TlvTag header;
        private TlvTag[] items;

        private TlvContainer() {
            this.header = new TlvTag();
        }

        public static TlvTag getHeader(TlvContainer that) {
            return that.header;
        }

        public static TlvTag[] getItems(TlvContainer that) {
            return that.items;
        }

        public static TlvTag[] setItems(TlvContainer that, TlvTag[] items) {
            that.items = items;
            return items;
        }
    }

    /**
     * The identifier is turned into bytes with the platform default charset, and the joined key
     * reaches deriveKey as 128 hex characters.
     */
    public static byte[] deriveUnlockKey(DeviceCredential deviceCredential, String text) {
        byte[] identifierBytes = DeviceCredential.getIdentifier(deviceCredential).getBytes();
        byte[] key = new byte[64];
        System.arraycopy(keyPartA, 0, key, 0, 16);
        System.arraycopy(keyPartB, 0, key, 16, 16);
        System.arraycopy(keyPartC, 0, key, 32, 16);
        System.arraycopy(keyPartD, 0, key, 48, 16);
        return DeviceCredential.deriveKey(identifierBytes, deviceCredential, text, ByteStringUtils.toHex(key));
    }

    public static byte[] decryptPrimaryKey(DeviceCredential deviceCredential, String text) throws Exception {
        return decryptStoredKey(deviceCredential, text, true);
    }

    public static byte[] decryptSecondaryKey(DeviceCredential deviceCredential, String text) throws Exception {
        return decryptStoredKey(deviceCredential, text, false);
    }

    /**
     * Drops the last 8 decoded bytes, MACs the rest and returns the first 8 MAC bytes as hex; 40
     * hex characters decode to 20 bytes, of which 12 are MACed. Fewer than 8 decoded bytes throw
     * NegativeArraySizeException.
     */
    public static String computeMacHex(AuthRecord authRecord, byte[] key) {
        byte[] decoded = ByteStringUtils.decodeHex(authRecord.data);
        byte[] data = new byte[decoded.length - 8];
        System.arraycopy(decoded, 0, data, 0, data.length);
        byte[] mac = ByteStringUtils.computeMac((byte) 3, data, key).getData();
        byte[] trimmed = new byte[8];
        System.arraycopy(mac, 0, trimmed, 0, 8);
        return ByteStringUtils.toHex(trimmed);
    }

    /**
     * Decrypts the chosen stored key with mode 2 and no IV, then hands the unlock key to
     * ByteStringUtils.wipe once the decrypt has returned.
     */
    private static byte[] decryptStoredKey(DeviceCredential deviceCredential, String text, boolean isPrimaryKey) throws Exception {
        byte[] unlockKey = deriveUnlockKey(deviceCredential, text);
        byte[] storedKey = runCipher(false, unlockKey, isPrimaryKey ? deviceCredential.parameters.primaryKey : deviceCredential.parameters.secondaryKey, (byte) 2);
        ByteStringUtils.wipe(unlockKey);
        return storedKey;
    }

    /**
     * When ByteStringUtils.isEmpty reports the table empty, nothing is checked or changed.
     * Otherwise packet byte 1 must be 8 and big-endian bytes 2-3 must count the bytes after the
     * first 4, else -4003 or -4002. Example: table {x, 0x21, 0x31} gives items[0] value 4; a
     * 10-byte packet declaring 00 06 with entries 20 01 01 and 41 01 00 has its last byte set to
     * 04 if PacketValidator.validate accepts it.
     */
    public static void parseTlvPacket(byte[] packet, byte[] tlv) throws DigipassException {
        if (!ByteStringUtils.isEmpty(tlv)) {
            TlvContainer container = new TlvContainer();
            unpackTag(TlvContainer.getHeader(container), tlv[1]);
            TlvContainer.setItems(container, new TlvTag[tlv.length - 2]);
            for (int i = 0; i < TlvContainer.getItems(container).length; i++) {
                TlvTag tag = new TlvTag();
                unpackTag(tag, tlv[i + 2]);
                TlvContainer.getItems(container)[i] = tag;
            }
            PacketValidator.validate(packet);
            if (packet[1] != 8) {
                throw new DigipassException(-4003);
            }
            int declaredLength = ((packet[2] & 255) << 8) + (packet[3] & 255);
            if (declaredLength != packet.length - 4) {
                throw new DigipassException(-4002);
            }
            // Starts at 9, so tags 41 and 43 seen before any tag 20 are patched only when the
            // table has at least nine items.
            byte itemIndex = 9;
            int offset = 4;
            if (!ByteStringUtils.isEmpty(packet)) {
                nextGroup:
                while (true) {
                    // tag 61 selects the header entry until the next tag 17
                    boolean useDefault = false;
                    while (offset < packet.length) {
                        int lengthOffset = offset + 1;
                        byte entryTag = packet[offset];
                        // Every entry needs a length byte and at least one byte after it, even
                        // when its length is 0, or -4003 is thrown.
                        if (lengthOffset >= packet.length) {
                            throw new DigipassException(-4003);
                        }
                        int valueOffset = lengthOffset + 1;
                        int length = packet[lengthOffset] & 255;
                        if (valueOffset >= packet.length) {
                            throw new DigipassException(-4003);
                        }
                        offset = valueOffset + length;
                        if (offset > packet.length) {
                            throw new DigipassException(-4003);
                        }
                        // Tags 61 and 17 step into their value instead of skipping it; 61 aims
                        // later patches at the header until a tag 17 restarts the outer loop and
                        // clears useDefault.
                        if (entryTag == 61) {
                            offset = valueOffset;
                            useDefault = true;
                            continue;
                        }
                        if (entryTag == 17) {
                            offset = valueOffset;
                            continue nextGroup;
                        }
                        // Only the first value byte is read as the index; any remaining value
                        // bytes are parsed as further entries.
                        if (entryTag == 20) {
                            offset = valueOffset + 1;
                            itemIndex = packet[valueOffset];
                            continue;
                        }
                        if (entryTag != 41 && entryTag != 43) {
                            continue;
                        }
                        TlvTag target = null;
                        if (useDefault) {
                            target = TlvContainer.getHeader(container);
                        } else if (itemIndex <= TlvContainer.getItems(container).length) {
                            target = TlvContainer.getItems(container)[itemIndex - 1];
                        }
                        if (target != null) {
                            // Tag 41 writes the target's value and 43 writes 1 or 0 for valid,
                            // each into the first value byte only, and the walk resumes at the
                            // next byte.
                            if (entryTag == 41) {
                                offset = valueOffset + 1;
                                packet[valueOffset] = TlvTag.getValue(target);
                                continue;
                            }
                            offset = valueOffset + 1;
                            packet[valueOffset] = (byte) (TlvTag.isValid(target) ? 1 : 0);
                            continue;
                        }
                        // No item matches, so the walk steps into this entry's value rather than
                        // skipping it.
                        offset = valueOffset;
                    }
                    return;
                }
            }
        }
    }

    /**
     * The payload must be at most 15 bytes so the ISO 7816-4 0x80 marker fits; for a 5-byte
     * payload byte 5 becomes 0x80 and bytes 6 to 15 zero before one mode 1 block encryption with
     * no IV.
     */
    public static byte[] computeCmac(byte[] key, byte[] payload) {
        byte[] data = new byte[16];
        System.arraycopy(payload, 0, data, 0, payload.length);
        // pad the block in place after the payload bytes
        new org.bouncycastle.crypto.paddings.ISO7816d4Padding().addPadding(data, payload.length);
        return ByteStringUtils.encrypt((byte) 3, (byte) 1, key, null, data).getData();
    }

    /**
     * A non-zero status becomes an Exception whose message is the status number; runCipher reaches
     * this with a null iv.
     */
    private static byte[] runCipherWithIv(boolean doEncrypt, byte[] key, byte[] data, byte mode, byte[] iv) throws Exception {
        CryptoResult cryptoResult;
        if (doEncrypt) {
            cryptoResult = ByteStringUtils.encrypt((byte) 3, mode, key, iv, data);
        } else {
            cryptoResult = ByteStringUtils.decrypt((byte) 3, mode, key, iv, data);
        }
        if (cryptoResult.getStatus() != 0) {
            throw new Exception("" + cryptoResult.getStatus());
        }
        return cryptoResult.getData();
    }

    public static byte[] runCipher(boolean doEncrypt, byte[] key, byte[] data, byte mode) throws Exception {
        return runCipherWithIv(doEncrypt, key, data, mode, null);
    }

    /**
     * Returns payload unchanged when it is already in the requested state. Otherwise the hex IV is
     * right-padded with zeros to 16 bytes, a longer one throws, and the mode 4 result comes back
     * as hex; the encrypted flag is not changed here.
     */
    public static String transformField(boolean doEncrypt, AuthRecord authRecord, byte[] key) throws Exception {
        if ((authRecord.encrypted && doEncrypt) || (!authRecord.encrypted && !doEncrypt)) {
            return authRecord.payload;
        }

        byte[] decodedIv = ByteStringUtils.decodeHex(authRecord.iv);
        byte[] iv = new byte[16];
        System.arraycopy(decodedIv, 0, iv, 0, decodedIv.length);
        byte[] decodedField = ByteStringUtils.decodeHex(authRecord.payload);
        return ByteStringUtils.toHex(runCipherWithIv(doEncrypt, key, decodedField, (byte) 4, iv));
    }

    /**
     * macType 0 skips the check; otherwise the stored mac must match the computed hex exactly,
     * letter case included.
     */
    public static void verifyMac(AuthRecord authRecord, byte[] key) throws DigipassException {
        if (authRecord.macType != 0) {
            String computedMac = computeMacHex(authRecord, key);
            if (authRecord.mac.compareTo(computedMac) != 0) {
                throw new DigipassException(-4071);
            }
        }
    }

    /**
     * Example: 0x21 gives value 3 and valid true; 0x40 gives value 5 and valid false; 0xF1 gives
     * 16 because the mask follows the sign-extending shift.
     */
    private static void unpackTag(TlvTag tag, byte value) {
        TlvTag.setValue(tag, (byte) (((value >> 4) & 15) + 1));
        TlvTag.setValid(tag, (value & 15) == 1);
    }

    /**
     * A non-zero encoder status is thrown as an Exception whose message is the status number.
     */
    public static String serializeAuthRecord(AuthRecord auth) throws Exception {
        AuthRecordData code = new AuthRecordData();
        code.mac = auth.mac;
        code.payload = auth.payload;
        code.encrypted = auth.encrypted;
        code.flags = auth.flags;
        code.iv = auth.iv;
        code.macType = auth.macType;
        code.type = auth.type;
        code.data = auth.data;
        code.checksum = auth.checksum;
        EncodeResult encodeResult = CodeEncoder.encode(code);
        if (encodeResult.getStatus() != 0) {
            throw new Exception("" + encodeResult.getStatus());
        }
        return encodeResult.getEncoded();
    }
}
