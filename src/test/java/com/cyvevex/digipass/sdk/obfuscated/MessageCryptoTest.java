/*
 * Exercises the static helpers of MessageCrypto on plain JVM inputs, with no Android runtime: it
 * patches a tag-length-value packet in place from a table of tags, checks a record's MAC and
 * converts its field, and derives an unlock key from a device credential. Each test feeds small
 * literal byte arrays or hex strings. It then compares the mutated array or the returned value, or
 * reads the error code or message of the exception that is thrown.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.cyvevex.digipass.sdk.models.AuthRecord;
import com.cyvevex.digipass.sdk.models.DeviceCredential;
import com.cyvevex.digipass.sdk.models.DigipassException;
import java.util.Arrays;
import org.junit.Test;

public class MessageCryptoTest {

    @Test
    public void patchesTlvPacketFromTags() throws Exception {
        // header 0x21: value 3, valid; item 1 0x40: value 5; item 2 0x51: value 6, valid
        byte[] tlv = {0, 0x21, 0x40, 0x51};
        // The packet opens with the pair 0, 8, then 0, 17, where 17 counts the bytes that follow
        // (21 - 4). Next comes tag 20 with one value byte, then one-byte items tagged 41 and 43,
        // with a second 41/43 pair nested in tag 61. The length 6 of tag 61 covers exactly that
        // pair.
        byte[] packet = {0, 8, 0, 17, 20, 1, 2, 41, 1, 0, 43, 1, 0, 61, 6, 41, 1, 0, 43, 1, 0};
        MessageCrypto.parseTlvPacket(packet, tlv);
        // Only the value bytes of the 41 and 43 items change: the first pair becomes 6 and 1, and
        // the pair under 61 becomes 3 and 1. The tags and lengths are left as they were.
        assertArrayEquals(new byte[] {0, 8, 0, 17, 20, 1, 2, 41, 1, 6, 43, 1, 1, 61, 6, 41, 1, 3, 43, 1, 1}, packet);

        // A packet of just two bytes is rejected as too short.
        assertEquals(-4003, assertThrows(DigipassException.class,
                () -> MessageCrypto.parseTlvPacket(new byte[] {0, 8}, tlv)).getErrorCode());
        // The leading pair 0, 7 instead of 0, 8 is refused with the same code.
        assertEquals(-4003, assertThrows(DigipassException.class,
                () -> MessageCrypto.parseTlvPacket(new byte[] {0, 7, 0, 3, 41, 1, 0}, tlv)).getErrorCode());
        // The declared length 4 exceeds the 3 bytes that follow, which gives the separate code
        // -4002.
        assertEquals(-4002, assertThrows(DigipassException.class,
                () -> MessageCrypto.parseTlvPacket(new byte[] {0, 8, 0, 4, 41, 1, 0}, tlv)).getErrorCode());
        // Here the outer length fits, but item 41 claims 5 value bytes where only one remains, so
        // the code is -4003 again.
        assertEquals(-4003, assertThrows(DigipassException.class,
                () -> MessageCrypto.parseTlvPacket(new byte[] {0, 8, 0, 3, 41, 5, 0}, tlv)).getErrorCode());
    }

    @Test
    public void macCheckAndFieldCipher() throws Exception {
        AuthRecord record = new AuthRecord();
        record.data = "00112233445566778899AABBCCDDEEFF";
        record.mac = "0000000000000000";
        record.macType = 0;
        // verifyMac returns nothing; the test passes as long as no exception escapes for this
        // record.
        MessageCrypto.verifyMac(record, new byte[16]);

        record.payload = "A1B2";
        record.iv = "0102030405060708";
        record.encrypted = true;
        // The true direction returns the payload text as it was, while the false direction below
        // ends with the cipher status -4299.
        assertEquals("A1B2", MessageCrypto.transformField(true, record, new byte[16]));
        // AES runs through JCA under a hidden algorithm name: the code's status comes back
        assertEquals("-4299", assertThrows(Exception.class,
                () -> MessageCrypto.transformField(false, record, new byte[16])).getMessage());
    }

    @Test
    public void unlocksWithKeyDerivedFromCredential() {
        DeviceCredential credential = new DeviceCredential("SERIAL0001");
        // The key is always 16 bytes and is reproducible for the same credential and PIN. It
        // changes when either the PIN (1234 vs 1235) or the serial changes.
        byte[] key = MessageCrypto.deriveUnlockKey(credential, "1234");
        assertEquals(16, key.length);
        assertArrayEquals(key, MessageCrypto.deriveUnlockKey(credential, "1234"));
        assertFalse(Arrays.equals(key, MessageCrypto.deriveUnlockKey(credential, "1235")));
        assertFalse(Arrays.equals(key, MessageCrypto.deriveUnlockKey(new DeviceCredential("SERIAL0002"), "1234")));

        // decryptPrimaryKey fails with the same -4299 message that transformField produces.
        assertEquals("-4299", assertThrows(Exception.class,
                () -> MessageCrypto.decryptPrimaryKey(credential, "1234")).getMessage());
    }
}
