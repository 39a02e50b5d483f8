/*
 * An Element whose name comes from a StringDecoder lookup passed to the super constructor. It
 * carries one Coordinates settings object, created per instance, that callers change in place.
 */
package com.cyvevex.dp4mobile.common.models.config.account;

import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class AccountSection extends Element {
    private Coordinates settings = new Coordinates();

    public Coordinates getSettings() {
        return settings;
    }

    public AccountSection() {
        super(StringDecoder.decode(1900));
    }
}
