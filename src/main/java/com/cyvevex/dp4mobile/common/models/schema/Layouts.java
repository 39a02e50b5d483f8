package com.cyvevex.dp4mobile.common.models.schema;

/** The position a layout key is bound to. */
public enum Layouts {
    PRIMARY, SECONDARY, TERTIARY, QUATERNARY
}
