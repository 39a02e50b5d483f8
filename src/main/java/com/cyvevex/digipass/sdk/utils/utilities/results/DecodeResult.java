/*
 * Carries the status of a decode and, on success, the decoded record; a failure carries just a
 * status or a status with its cause.
 */
package com.cyvevex.digipass.sdk.utils.utilities.results;

import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;

/**
 * Outcome of {@code CodeDecoder.decode}: a status (0 on success) and the decoded record.
 */
public class DecodeResult
{
    private final int status;
    private final AuthRecordData data;
    private final Throwable exception;

    /**
     * A status with no record; getData then returns null.
     */
    public DecodeResult(int status)
    {
        this(status, null, null);
    }

    public DecodeResult(int status, AuthRecordData data)
    {
        this(status, data, null);
    }

    /**
     * A failure with its cause; the record stays null.
     */
    public DecodeResult(int status, Throwable exception)
    {
        this(status, null, exception);
    }

    private DecodeResult(int status, AuthRecordData data, Throwable exception)
    {
        this.status = status;
        this.data = data;
        this.exception = exception;
    }

    public int getStatus()
    {
        return status;
    }

    public AuthRecordData getData()
    {
        return data;
    }
}
