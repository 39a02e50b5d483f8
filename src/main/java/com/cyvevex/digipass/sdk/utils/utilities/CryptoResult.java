package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * Outcome of a crypto call: a status (0 on success, else an error code) and the data produced.
 */
public class CryptoResult
{
    private final int status;
    private final byte[] data;

    public CryptoResult(int status)
    {
        this(status, null);
    }

    public CryptoResult(int status, byte[] data)
    {
        this.status = status;
        this.data = data;
    }

    public int getStatus()
    {
        return status;
    }

    public byte[] getData()
    {
        return data;
    }
}
