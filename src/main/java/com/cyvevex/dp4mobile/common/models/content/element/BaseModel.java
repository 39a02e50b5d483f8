package com.cyvevex.dp4mobile.common.models.content.element;

/**
 * An Element built with a leading flag (false at every caller; nothing reads it).
 */
public class BaseModel extends Element {

    public BaseModel(boolean flag) {
    }

    public BaseModel(boolean flag, String name) {
        super(name);
    }

    public BaseModel(boolean flag, String name, String type) {
        super(name, type);
    }

    /** The label is the title the model is shown with until the configuration gives one. */
    public void setLabel(String label) {
        setTitle(label);
    }
}
