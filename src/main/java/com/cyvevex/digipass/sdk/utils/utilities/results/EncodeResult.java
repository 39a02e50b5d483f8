/*
 * Carries the status of an encode and, on success, the hex text; a failure carries just a status
 * or a status with its cause.
 */
package com.cyvevex.digipass.sdk.utils.utilities.results;

/**
 * Outcome of {@code CodeEncoder.encode}: a status (0 on success) and the encoded hex text.
 */
public class EncodeResult
{
    private final int status;
    private final String encoded;
    private final Throwable exception;

    /**
     * A status with no text; getEncoded then returns null.
     */
    public EncodeResult(int status)
    {
        this(status, null, null);
    }

    public EncodeResult(int status, String encoded)
    {
        this(status, encoded, null);
    }

    /**
     * A failure with its cause; the encoded text stays null.
     */
    public EncodeResult(int status, Throwable exception)
    {
        this(status, null, exception);
    }

    private EncodeResult(int status, String encoded, Throwable exception)
    {
        this.status = status;
        this.encoded = encoded;
        this.exception = exception;
    }

    public int getStatus()
    {
        return status;
    }

    public String getEncoded()
    {
        return encoded;
    }
}
