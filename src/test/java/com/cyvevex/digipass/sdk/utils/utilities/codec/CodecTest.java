/*
 * Round-trips an authentication record through CodeEncoder and CodeDecoder, then pins the negative
 * status code each kind of bad input produces. The record helper builds one fixed record in which
 * only the extra type varies. Each failure case changes one field of a fresh record, and the
 * encoder is expected to stop with that field's code.
 */
package com.cyvevex.digipass.sdk.utils.utilities.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvevex.digipass.sdk.utils.utilities.results.DecodeResult;
import com.cyvevex.digipass.sdk.utils.utilities.results.EncodeResult;
import org.junit.Test;

public class CodecTest {

    private static AuthRecordData record(int extraType) {
        AuthRecordData data = new AuthRecordData();
        data.version = 1;
        data.bodyType = 3;
        data.extraType = (byte) extraType;
        // the base-40 alphabet is a hidden string: its placeholder holds '0' at index 0
        data.serialNumber = "0001234567";
        data.authenticator = "0102030405060708";
        data.body = "abcdef";
        data.trailerSerial = "1112131415161718";
        return data;
    }

    @Test
    public void encodesAndDecodesARecord() {
        EncodeResult encoded = CodeEncoder.encode(record(1));
        assertEquals(0, encoded.getStatus());
        // The serial's digits 1234567 appear as hex 12D687 after four zeros, and the authenticator
        // and trailer pass through as given. The body comes back upper-cased, which is why the
        // decode checks "ABCDEF" and not "abcdef".
        assertEquals("10C1" + "0000" + "12D687" + "0102030405060708" + "ABCDEF" + "1112131415161718", encoded.getEncoded());

        DecodeResult decoded = CodeDecoder.decode(encoded.getEncoded());
        assertEquals(0, decoded.getStatus());
        AuthRecordData data = decoded.getData();
        assertEquals(1, data.version);
        assertEquals(3, data.bodyType);
        assertEquals(1, data.extraType);
        assertEquals("0001234567", data.serialNumber);
        assertEquals("0102030405060708", data.authenticator);
        assertEquals("ABCDEF", data.body);
        assertEquals("1112131415161718", data.trailerSerial);

        // an extra type without trailer keeps the whole body
        decoded = CodeDecoder.decode(CodeEncoder.encode(record(2)).getEncoded());
        assertEquals("ABCDEF", decoded.getData().body);
        assertNull(decoded.getData().trailerSerial);
    }

    @Test
    public void badInputGivesItsCode() {
        assertEquals(-4213, CodeDecoder.decode(null).getStatus());
        // Non-hex characters give -4214 even though this input is also short, while the all-hex
        // but short string on the next line gives -4215.
        assertEquals(-4214, CodeDecoder.decode("10C1XYZ").getStatus());
        assertEquals(-4215, CodeDecoder.decode("10C100001234").getStatus());
        // body type 0 needs 54 bytes
        assertEquals(-4215, CodeDecoder.decode("1000" + "0000" + "12D687" + "0102030405060708" + "ABCD").getStatus());

        assertEquals(-4213, CodeEncoder.encode(null).getStatus());
        AuthRecordData data = record(1);
        data.version = 16;
        assertEquals(-4216, CodeEncoder.encode(data).getStatus());
        data = record(1);
        data.serialNumber = null;
        assertEquals(-4219, CodeEncoder.encode(data).getStatus());
        // These serial checks run on the same record in turn: null, then six digits, then ten
        // characters that include a letter.
        data.serialNumber = "000123";
        assertEquals(-4220, CodeEncoder.encode(data).getStatus());
        data.serialNumber = "000123456X";
        assertEquals(-4221, CodeEncoder.encode(data).getStatus());
        data = record(1);
        data.authenticator = "01020304050607";
        assertEquals(-4223, CodeEncoder.encode(data).getStatus());
        data = record(1);
        data.body = "abc";
        assertEquals(-4226, CodeEncoder.encode(data).getStatus());
        // Extra type 17 needs a trailer serial, unlike extra type 2, which decodes above with
        // none.
        data = record(17);
        data.trailerSerial = null;
        assertEquals(-4228, CodeEncoder.encode(data).getStatus());
    }
}
