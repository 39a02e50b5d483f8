package com.cyvevex.dp4mobile.common.models.response;

import java.io.InputStream;

/**
 * A server response: the status code, the body stream and the kind of content (0 other, 1 and 2
 * the two kinds the transport recognises).
 */
public class HttpResponse {
    private final int statusCode;
    private final InputStream inputStream;
    private final int contentKind;

    public HttpResponse(int statusCode, InputStream inputStream, int contentKind) {
        this.statusCode = statusCode;
        this.inputStream = inputStream;
        this.contentKind = contentKind;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public int getContentKind() {
        return contentKind;
    }
}
