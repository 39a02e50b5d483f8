package com.cyvevex.dp4mobile.common.models.config.elements;

/** The same RGB colour under the name the theme's accent and border use. */
public class Attribute extends AccountInfo {
    public Attribute() {
    }

    public Attribute(int red, int green, int blue) {
        super(red, green, blue);
    }
}
