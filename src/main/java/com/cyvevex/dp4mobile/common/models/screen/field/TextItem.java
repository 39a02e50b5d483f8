package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.element.StyledText;

/**
 * A text under its configuration key (null for list lines), with the text spoken for it when
 * accessibility is on.
 */
public class TextItem implements ItemSpec {

    private final String key;
    private final StyledText text;
    private final String description;

    public TextItem(String key, StyledText text, String description) {
        this.key = key;
        this.text = text;
        this.description = description;
    }

    public TextItem(String key, StyledText text) {
        this(key, text, null);
    }

    public String getKey() {
        return key;
    }

    public StyledText getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

}
