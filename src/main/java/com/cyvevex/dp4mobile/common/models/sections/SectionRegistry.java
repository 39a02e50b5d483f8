/*
 * Holds one instance of each of nine section models, all created together when the registry is
 * built, and hands them out through getters. Each getter returns the same live object on every
 * call, so a change made through one caller is seen by every other caller. The three handle
 * methods accept a value and discard it.
 */
package com.cyvevex.dp4mobile.common.models.sections;

import com.cyvevex.dp4mobile.common.models.sections.button.ButtonSection;
import com.cyvevex.dp4mobile.common.models.sections.group.Group;
import com.cyvevex.dp4mobile.common.models.sections.layout.LayoutSection;
import com.cyvevex.dp4mobile.common.models.sections.menu.MoreMenu;
import com.cyvevex.dp4mobile.common.models.sections.message.AccessMessage;
import com.cyvevex.dp4mobile.common.models.sections.panel.PanelSection;
import com.cyvevex.dp4mobile.common.models.sections.payload.PayloadSection;
import com.cyvevex.dp4mobile.common.models.data.records.RecordSet;
import com.cyvevex.dp4mobile.common.models.sections.sheet.SheetLayout;

public class SectionRegistry {
    private AccessMessage accessMessage;
    private PanelSection panelSection;
    private ButtonSection buttonSection;
    private Group group;
    private PayloadSection payloadSection;
    private SheetLayout sheetLayout;
    private RecordSet recordSet;
    private LayoutSection layoutSection;
    private MoreMenu moreMenu;

    /**
     * Building every section here means no getter returns null and each section exists before
     * anything reads it. A new registry starts with nine new sections as their own constructors
     * set them up.
     */
    public SectionRegistry() {
        this.accessMessage = new AccessMessage();
        this.panelSection = new PanelSection();
        this.buttonSection = new ButtonSection();
        this.group = new Group();
        this.payloadSection = new PayloadSection();
        this.sheetLayout = new SheetLayout();
        this.recordSet = new RecordSet();
        this.layoutSection = new LayoutSection();
        this.moreMenu = new MoreMenu();
    }

    /**
     * The Group returned here starts with no children; they are added through its getItems list.
     */
    public Group getGroup() {
        return group;
    }

    public PayloadSection getPayloadSection() {
        return payloadSection;
    }

    public MoreMenu getMoreMenu() {
        return moreMenu;
    }

    public PanelSection getPanelSection() {
        return panelSection;
    }

    public LayoutSection getLayoutSection() {
        return layoutSection;
    }

    public ButtonSection getButtonSection() {
        return buttonSection;
    }

    public SheetLayout getSheetLayout() {
        return sheetLayout;
    }

    public AccessMessage getAccessMessage() {
        return accessMessage;
    }

    public RecordSet getRecordSet() {
        return recordSet;
    }

    // No-op handlers.
    public void handleTitle(String value) {    }

    public void handleMessage(String value) {  }

    public void handleLayout(String value) {   }
}
