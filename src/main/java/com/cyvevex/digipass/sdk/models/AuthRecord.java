package com.cyvevex.digipass.sdk.models;

/**
 * A secure message record. Hex fields: data (the whole message, MAC in its last 8 bytes), mac,
 * payload and iv (at most 16 bytes). A macType of 0 means the message carries no MAC.
 */
public class AuthRecord {
    public String data;
    public String mac;
    public int macType;
    public boolean encrypted;
    public String payload;
    public String iv;
    public int flags;
    public int type;
    public String checksum;
    public String token;
}
