/*
 * Builds the hex string that CodeDecoder parses from an AuthRecordData record. encode appends, in
 * order, the 2-byte header, the base-40 prefix, the 3-byte number and the 8-byte authenticator
 * through appendBody. It then appends the body through appendPayload and, for extraType 1 or 17,
 * the 8-byte trailer through appendExtra. Each step validates its field first and throws
 * UtilitiesSDKException with a field-specific code. encode turns that code into an EncodeResult
 * and upper-cases the finished string.
 */
package com.cyvevex.digipass.sdk.utils.utilities.codec;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.results.EncodeResult;

import strings.StringDecoder;

public class CodeEncoder
{

    private static void appendPayload(AuthRecordData data, StringBuffer pincodeBuffer) throws UtilitiesSDKException
    {
        String payload = data.body;
        if (payload == null)
            throw new UtilitiesSDKException(-4225);

        // The body must be 2 to 1024 hex characters of even length, i.e. 1 to 512 whole bytes.
        if (payload.length() == 0 || payload.length() > 1024 || payload.length() % 2 != 0)
            throw new UtilitiesSDKException(-4226);

        if (!ByteStringUtils.isHexString(payload))
            throw new UtilitiesSDKException(-4227);

        pincodeBuffer.append(payload);
    }

    // the three leading characters are packed as a base-40 number written as 4 hex digits
    private static void appendBase40(String serialNumber, StringBuffer pincodeBuffer) throws UtilitiesSDKException
    {
        String firstString = serialNumber.substring(0, 3);
        char c1 = firstString.charAt(0);
        char c2 = firstString.charAt(1);
        char c3 = firstString.charAt(2);
        int first = StringDecoder.decode(249).indexOf(c1);
        int second = StringDecoder.decode(249).indexOf(c2);
        int third = StringDecoder.decode(249).indexOf(c3);
        if (first == -1 || second == -1 || third == -1)
            throw new UtilitiesSDKException(-4221);
        // For example, alphabet indices 1, 2 and 1 give 1600 + 80 + 1 = 1681, which is hex 691 and
        // is padded to 0691.
        int b40NumberValue = 1600 * first + 40 * second + third;
        String b40Number = Integer.toHexString(b40NumberValue);
        StringBuffer b40NumberBuffer = new StringBuffer(b40Number);
        while (b40NumberBuffer.length() < 4)
            b40NumberBuffer.insert(0, '0');
        pincodeBuffer.append(b40NumberBuffer.toString());
    }

    private static void appendExtra(AuthRecordData data, StringBuffer pincodeBuffer) throws UtilitiesSDKException
    {
        byte extra_type = data.extraType;
        // For any other extraType the trailer field is not checked and nothing is appended.
        if (extra_type == 1 || extra_type == 17)
        {
            String trailerSerialNumber = data.trailerSerial;
            if (trailerSerialNumber == null)
                throw new UtilitiesSDKException(-4228);
            if (trailerSerialNumber.length() != 16)
                throw new UtilitiesSDKException(-4229);
            if (!ByteStringUtils.isHexString(trailerSerialNumber))
                throw new UtilitiesSDKException(-4230);
            pincodeBuffer.append(trailerSerialNumber);
        }

    }

    private static void appendNumber(String serialNumber, StringBuffer pincodeBuffer) throws UtilitiesSDKException
    {
        // appendSerial has already enforced 10 characters, so this is the last seven. For example,
        // 0000042 parses to 42, which is hex 2a and is padded to 00002a. The largest seven-digit
        // value, 9999999, is 98967f and still fits six digits.
        String numericPartString = serialNumber.substring(3);
        if (!ByteStringUtils.isNumeric(numericPartString))
            throw new UtilitiesSDKException(-4221);
        int numericPart = Integer.parseInt(numericPartString);
        String numericPartHex = Integer.toHexString(numericPart);
        StringBuffer numericPartHexBuffer = new StringBuffer(numericPartHex);
        while (numericPartHexBuffer.length() < 6)
            numericPartHexBuffer.insert(0, '0');
        pincodeBuffer.append(numericPartHexBuffer.toString());
    }

    private static void appendBody(AuthRecordData data, StringBuffer pincodeBuffer) throws UtilitiesSDKException
    {
        // This order yields the fixed 15-byte prefix that CodeDecoder reads at offsets 0, 2, 4 and
        // 7.
        appendHeader(data, pincodeBuffer);
        appendSerial(data, pincodeBuffer);
        appendAuthenticator(data, pincodeBuffer);
    }

    private static void appendAuthenticator(AuthRecordData data, StringBuffer pincodeBuffer) throws UtilitiesSDKException
    {
        String authenticator = data.authenticator;
        if (authenticator == null)
            throw new UtilitiesSDKException(-4222);

        if (authenticator.length() != 16)
            throw new UtilitiesSDKException(-4223);

        if (!ByteStringUtils.isHexString(authenticator))
            throw new UtilitiesSDKException(-4224);

        pincodeBuffer.append(authenticator);
    }

    private static void appendSerial(AuthRecordData data, StringBuffer pincodeBuffer) throws UtilitiesSDKException
    {
        String serialNumber = data.serialNumber;
        if (serialNumber == null)
            throw new UtilitiesSDKException(-4219);

        // The length check comes before appendBase40 and appendNumber, which rely on a 3-character
        // prefix followed by a 7-character number.
        if (serialNumber.length() != 10)
            throw new UtilitiesSDKException(-4220);

        appendBase40(serialNumber, pincodeBuffer);
        appendNumber(serialNumber, pincodeBuffer);
    }

    private static void appendHeader(AuthRecordData data, StringBuffer pincodeBuffer) throws UtilitiesSDKException
    {
        byte version = data.version;
        // Each field is limited to the bit width it gets in the header: 4 bits for version, 6 each
        // for bodyType and extraType. A negative byte is rejected too.
        if (version < 0x00 || version > 0x0f)
            throw new UtilitiesSDKException(-4216);
        byte body_type = data.bodyType;
        if (body_type < 0x00 || body_type > 0x3f)
            throw new UtilitiesSDKException(-4217);
        byte extra_type = data.extraType;
        if (extra_type < 0x00 || extra_type > 0x3f)
            throw new UtilitiesSDKException(-4218);


        // For example, version 1, bodyType 2 and extraType 17 give 4096 + 128 + 17 = 4241, which
        // is 0x1091, so bytes 10 and 91.
        int header = (((int) version & 0xf) << 12) + (((int) body_type & 0x3f) << 6) + ((int) extra_type & 0x3f);
        byte[] headerByte = new byte[2];
        headerByte[0] = (byte) (header >> 8 & 0xff);
        headerByte[1] = (byte) (header & 0xff);
        pincodeBuffer.append(ByteStringUtils.bytesToHexString(headerByte));
    }

    public static EncodeResult encode(AuthRecordData data)
    {
        EncodeResult result;
        try
        {
            if (data == null)
                throw new UtilitiesSDKException(-4213);
            StringBuffer pincodeBuffer = new StringBuffer();
            appendBody(data, pincodeBuffer);
            appendPayload(data, pincodeBuffer);
            appendExtra(data, pincodeBuffer);
            // Upper-casing makes the output case uniform whatever case the hex fields had in the
            // record.
            result = new EncodeResult(0, pincodeBuffer.toString().toUpperCase());
        } catch (UtilitiesSDKException ex)
        {
            result = new EncodeResult(ex.getErrorCode());
        } catch (Exception e)
        {
            // Runtime failures, such as a number rejected by Integer.parseInt, are reported as
            // -4299 with the cause attached.
            result = new EncodeResult(-4299, e);
        }
        return result;
    }
}
