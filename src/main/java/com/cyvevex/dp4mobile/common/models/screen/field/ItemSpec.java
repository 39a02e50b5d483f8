package com.cyvevex.dp4mobile.common.models.screen.field;

/**
 * Anything a screen shows between its title and its buttons. The renderer tells the kinds apart
 * by their classes.
 */
public interface ItemSpec {
}
