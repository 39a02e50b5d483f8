/*
 * Extends Credentials with host, path and API key strings. Each starts from a decoded default and
 * can be replaced by its setter. It also holds a list of pinned public keys.
 */
package com.cyvevex.dp4mobile.common.models.config.server;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class ServerConfig extends Credentials {
    private String host = StringDecoder.decode(5713);
    private String path = StringDecoder.decode(5714);
    private String apiKey = StringDecoder.decode(5715);
    /**
     * The pinned public keys the server's certificate must match, when pinning is enabled.
     */
    private List<String> pinnedPublicKeys = new ArrayList<>();

    /**
     * Returns the stored list itself, and there is no setter. The list starts empty, so callers
     * add keys by changing the returned list in place.
     */
    public List<String> getPinnedPublicKeys() {
        return pinnedPublicKeys;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getPath() {
        return path;
    }

    public String getHost() {
        return host;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setPath(String path) { this.path = path; }

    public void setHost(String host) { this.host = host;}
}
