package com.cyvevex.dp4mobile.common.managers.flow;

import app.ui.controller.screen.host.ScreenHost;

import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.sections.group.SubGroup;

import lombok.SneakyThrows;

/**
 * The flow of the sub-groups (a group without sections): the sub-group's screen takes the
 * certificate (7), signature (6) and name (5); OK checks them and goes on to the PIN protection
 * and the first code. The server's signing and detail answers carry the challenge to answer.
 */
public class DetailsFlow extends SectionFlow {

    public DetailsFlow(ScreenHost host) {
        super(host);
    }

    @Override
    public void showSelection() {
        context.showScreen(ScreenBuilder.buildLimitScreen(((SubGroup) selectedItem).getDetailSection(), true, true, true));
    }

    /** OK on the sub-group's screen submits its fields; the rest as for the sections. */
    @SneakyThrows
    @Override
    public void handleAction(int id) {
        if (id == 17 && context.getState() != 21) {
            submitInput(context.getParameter(7), context.getParameter(6), context.getParameter(5), null);
        } else {
            super.handleAction(id);
        }
    }

    public void onSigned(AuthRecordData record) {
        ContextDataManager.put(record.body, ContextDataManager.Type.CHALLENGE, ContextDataManager.Origin.SERVER);
        processRequest();
    }

    public void onDetailsUpdated(AuthRecordData record, String checksum) {
        onSigned(record);
    }
}
