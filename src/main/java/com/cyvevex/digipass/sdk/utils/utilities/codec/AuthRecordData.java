package com.cyvevex.digipass.sdk.utils.utilities.codec;

/**
 * Fields of an encoded authenticator record ({@link CodeEncoder} / {@link CodeDecoder}), and the
 * secure-message fields that MessageCrypto copies in.
 */
public class AuthRecordData
{
    public String encoded;
    public byte version;
    public byte bodyType;
    public byte extraType;
    public boolean extraFlag;
    public String serialNumber;
    public String authenticator;
    public String body;
    public String trailerSerial;

    public String data;
    public String mac;
    public int macType;
    public boolean encrypted;
    public String payload;
    public String iv;
    public int flags;
    public int type;
    public String checksum;
}
