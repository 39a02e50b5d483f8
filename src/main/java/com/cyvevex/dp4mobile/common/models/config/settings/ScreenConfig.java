/*
 * An Element with two Coordinates objects and two boolean flags, onlineRequired and visible, both
 * false by default. Its constructor registers two elements, two properties and three attributes
 * under decoded names.
 */
package com.cyvevex.dp4mobile.common.models.config.settings;

import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.content.element.Element;

import strings.StringDecoder;

public class ScreenConfig extends Element {
    /**
     * Both Coordinates fields are created per instance and have only getters, so callers change
     * them in place.
     */
    private Coordinates serviceConfig = new Coordinates();
    private boolean onlineRequired = false;
    private Coordinates secondary = new Coordinates();
    private boolean visible = false;

    public Coordinates getServiceConfig() {
        return serviceConfig;
    }

    public Coordinates getSecondary() {
        return secondary;
    }

    public boolean isOnlineRequired() {
        return onlineRequired;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setOnlineRequired(boolean onlineRequired) {
        this.onlineRequired = onlineRequired;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Element's no-argument constructor runs implicitly before these registrations.
     */
    public ScreenConfig() {
        registerElement(StringDecoder.decode(963), StringDecoder.decode(964));
        registerElement(StringDecoder.decode(965), StringDecoder.decode(966));
        // Each property uses one decoded string for both arguments. The element and attribute
        // calls instead take two different keys.
        String name = StringDecoder.decode(967);
        registerProperty(name, name);
        String name2 = StringDecoder.decode(968);
        registerProperty(name2, name2);
        registerAttribute(StringDecoder.decode(969), StringDecoder.decode(970));
        registerAttribute(StringDecoder.decode(971), StringDecoder.decode(972));
        registerAttribute(StringDecoder.decode(973), StringDecoder.decode(974));
    }
}
