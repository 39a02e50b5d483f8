/*
 * Holds one mutable name string, starting from a decoded default, which ServerConfig inherits.
 */
package com.cyvevex.dp4mobile.common.models.config.server;

import strings.StringDecoder;

public class Credentials {
    private String name = StringDecoder.decode(5604);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
