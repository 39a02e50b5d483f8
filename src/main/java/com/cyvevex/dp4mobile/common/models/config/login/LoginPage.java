/*
 * A BaseModel for a login page. It holds a title string and a Layout of items. The constructor
 * calls the super constructor with false and a decoded name, then adds two properties.
 */
package com.cyvevex.dp4mobile.common.models.config.login;

import com.cyvevex.dp4mobile.common.models.content.element.BaseModel;
import com.cyvevex.dp4mobile.common.models.content.element.Layout;

import strings.StringDecoder;

public class LoginPage extends BaseModel {
    private String title = StringDecoder.decode(3102);
    private Layout items = new Layout();

    public String getTitle() {
        return title;
    }

    public Layout getItems() {
        return items;
    }

    public LoginPage() {
        super(false, StringDecoder.decode(3101));
        // Each property passes the same decoded string as both arguments to addProperty, so each
        // key is decoded once.
        String name = StringDecoder.decode(3103);
        addProperty(name, name);
        String name2 = StringDecoder.decode(3104);
        addProperty(name2, name2);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
