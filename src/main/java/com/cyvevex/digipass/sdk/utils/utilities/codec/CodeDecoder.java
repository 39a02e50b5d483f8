/*
 * Parses a hex string into an AuthRecordData record. The layout is a fixed 15-byte prefix (2-byte
 * header, 2-byte base-40 prefix, 3-byte number, 8-byte authenticator), then a body, then an 8-byte
 * trailer serial when extraType is 1 or 17. decode runs parseHeader, parsePayload and parseTrailer
 * in that order, because the later two read the bodyType and extraType set by the header. Failures
 * become DecodeResult error codes instead of exceptions.
 */
package com.cyvevex.digipass.sdk.utils.utilities.codec;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.results.DecodeResult;

import strings.StringDecoder;

public class CodeDecoder
{

    /**
     * Masks each signed byte to 0..255 and shifts it by 8 times its distance from the last byte.
     * For example, bytes 0x12 and 0x34 give 0x1234 = 4660. It is only called with sizes up to 3,
     * so the result fits an int.
     */
    private static int readBigEndian(byte[] buf, int offset, int size)
    {
        int n = 0;
        for (int i = offset; i < offset + size; i++)
        {
            int v = (buf[i] + 256) % 256;
            n += (v << 8 * (size - i + offset - 1));
        }
        return n;
    }

    /**
     * Splits the value into three base-40 digits, most significant first, and maps each through
     * the decoded alphabet. For example, 1681 gives 1681 % 40 = 1 and 42, then 42 % 40 = 2 and 1,
     * so the indices are 1, 2, 1.
     */
    private static String toBase40(int i)
    {
        int mod1 = i % 40;
        int div1 = (i - mod1) / 40;
        int mod2 = div1 % 40;
        int div2 = (div1 - mod2) / 40;
        char[] n = new char[3];
        n[0] = StringDecoder.decode(274).charAt(div2);
        n[1] = StringDecoder.decode(274).charAt(mod2);
        n[2] = StringDecoder.decode(274).charAt(mod1);
        return String.valueOf(n);
    }

    private static void parsePayload(byte[] pincode, AuthRecordData data) throws UtilitiesSDKException
    {
        // minimum length depends on the body type
        int minLength = 15;
       // Any body type other than 0, 1 or 2 keeps the bare 15-byte minimum, so its body may be
       // empty.
       switch (data.bodyType)
       {
           case 2:
               minLength = 17;
               break;

           case 1:
               minLength = 37;
               break;

           case 0:
               minLength = 54;
               break;

       }

        byte extraType = data.extraType;
        if (extraType == 1 || extraType == 17)
            minLength += 8;
        if (pincode.length < minLength)
            throw new UtilitiesSDKException(-4215);

        byte[] bodyByte = null;
        int length = (extraType == 1 || extraType == 17) ? 8 : 0;
        // The body runs from offset 15 up to the trailer. For example, 50 bytes with extraType 17
        // give a 50 - 15 - 8 = 27 byte body.
        bodyByte = new byte[pincode.length - 15 - length];
        System.arraycopy(pincode, 15, bodyByte, 0, bodyByte.length);

        data.body = ByteStringUtils.bytesToHexString(bodyByte);
    }

    private static void parseTrailer(byte[] pincode, AuthRecordData data)
    {
        byte extraType = data.extraType;
        if (extraType == 1 || extraType == 17)
        {
            byte[] trailerSerialNumberAsByte = new byte[8];
            System.arraycopy(pincode, pincode.length - 8, trailerSerialNumberAsByte, 0, 8);
            String trailerSerialNumber = ByteStringUtils.bytesToHexString(trailerSerialNumberAsByte);
            data.trailerSerial = trailerSerialNumber;
        }
    }

    private static void parseHeader(byte[] pincode, AuthRecordData data) throws UtilitiesSDKException
    {
        if (pincode.length < 15)
            throw new UtilitiesSDKException(-4215);
        int header = readBigEndian(pincode, 0, 2);
        // The 16 header bits split into 4 bits of version, 6 of bodyType and 6 of extraType.
        // extraFlag is set for extraType 1 only, not for 17.
        data.version = (byte) (header >> 12 & 0x0f);
        data.bodyType = (byte) (header >> 6 & 0x3f);
        data.extraType = (byte) (header & 0x3f);
        data.extraFlag = (data.extraType == 1);
        int base40 = readBigEndian(pincode, 2, 2);
        String serial = toBase40(base40);
        int num = readBigEndian(pincode, 4, 3);
        // Three bytes can hold up to 16777215, so values above seven decimal digits are rejected
        // with -4214.
        if (num < 0 || num > 9999999)
            throw new UtilitiesSDKException(-4214);
        String numericSerial = String.valueOf(num);
        StringBuffer numericSerialBuffer = new StringBuffer();
        // The padding constant is prepended until the numeric part is seven characters, giving a
        // 10-character serial. For example, 42 gets five pad characters.
        for (int i = 0; i < 7 - numericSerial.length(); i++)
            numericSerialBuffer.append(StringDecoder.decode(275));
        data.serialNumber = serial + numericSerialBuffer.toString() + numericSerial;
        byte[] authenticatorByte = new byte[8];
        System.arraycopy(pincode, 7, authenticatorByte, 0, 8);
        String authenticator = ByteStringUtils.bytesToHexString(authenticatorByte);
        data.authenticator = authenticator;
    }

    public static DecodeResult decode(String encoded)
    {
        DecodeResult result;
        try
        {
            AuthRecordData data;

            if (encoded == null)
                throw new UtilitiesSDKException(-4213);

            if (!ByteStringUtils.isHexString(encoded))
                throw new UtilitiesSDKException(-4214);

            data = new AuthRecordData();
            data.encoded = encoded;
            byte[] pincode = ByteStringUtils.hexStringToBytes(encoded);
            parseHeader(pincode, data);
            parsePayload(pincode, data);
            parseTrailer(pincode, data);
            result = new DecodeResult(0, data);
        } catch (UtilitiesSDKException ex)
        {
            result = new DecodeResult(ex.getErrorCode());
        } catch (Exception e)
        {
            // Runtime failures inside the parsers, such as an out-of-range index, are reported as
            // -4299 with the cause attached.
            result = new DecodeResult(-4299, e);
        }
        return result;
    }
}
