/*
 * Holds the four parts of a server request exactly as given and has no setters, so each instance
 * keeps the values it was built with.
 */
package com.cyvevex.dp4mobile.common.models.api.request;

/**
 * A request to the server: its URL, HTTP method, authentication type (0, 1 or 2) and body.
 */
public class HttpRequest {
    private final String url;
    private final String method;
    private final int authenticationType;
    private final String body;

    /**
     * Stores each argument without checks, so a null or out-of-range value reaches the getters
     * unchanged.
     */
    public HttpRequest(String url, String method, int authenticationType, String body) {
        this.url = url;
        this.method = method;
        this.authenticationType = authenticationType;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public int getAuthenticationType() {
        return authenticationType;
    }

    public String getBody() {
        return body;
    }
}
