/*
 * An Element built by passing null for both super constructor arguments. Its constructor then
 * registers one element and two properties, each from a pair of decoded strings.
 */
package com.cyvevex.dp4mobile.common.models.config.settings;

import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class DefaultScreen extends Element {
    public DefaultScreen() {
        super(null, null);
        registerElement(StringDecoder.decode(979), StringDecoder.decode(980));
        registerProperty(StringDecoder.decode(981), StringDecoder.decode(982));
        registerProperty(StringDecoder.decode(983), StringDecoder.decode(984));
    }
}
