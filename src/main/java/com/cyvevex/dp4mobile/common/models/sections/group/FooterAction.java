/*
 * Creates its Coordinates once; getService returns that same object, so changes made through it
 * persist.
 */
package com.cyvevex.dp4mobile.common.models.sections.group;

import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;

/** The server request a footer sends. */
public class FooterAction {
    private final Coordinates service = new Coordinates();

    public Coordinates getService() {
        return service;
    }
}
