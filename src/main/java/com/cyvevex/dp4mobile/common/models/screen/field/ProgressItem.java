package com.cyvevex.dp4mobile.common.models.screen.field;

import com.cyvevex.dp4mobile.common.models.content.element.Layout;

/** The licence text: the asset it is read from and the layout it is drawn with. */
public class ProgressItem implements ItemSpec {

    private final String fileName;
    private final Layout layout;

    public ProgressItem(String fileName, Layout layout) {
        this.fileName = fileName;
        this.layout = layout;
    }

    public String getFileName() {
        return fileName;
    }

    public Layout getLayout() {
        return layout;
    }

}
