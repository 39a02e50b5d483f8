package com.cyvevex.dp4mobile.common.models.config.office;

/**
 * An office location, opened by its URL.
 */
public class OfficeLocation {
    private final String url;

    public OfficeLocation(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
