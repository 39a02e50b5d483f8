package com.cyvevex.dp4mobile.common.managers.flow;

import app.ui.controller.screen.host.ScreenHost;

import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.tasks.SigningTask;
import com.cyvevex.dp4mobile.common.managers.tasks.UpdateDetailsTask;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.sections.group.SubGroup;

import lombok.SneakyThrows;

/**
 * The flow of the sub-groups, from the first: the sub-group's screen takes three
 * fields (7, 6, 5); OK checks them and sends them to the server: as user id, PIN and activation
 * code for a secure signing (SigningTask), or, where the sub-group's footer is shown, as the
 * contact details name (5), email (7) and phone (6) to the footer's service (UpdateDetailsTask).
 * The server's signing and detail answers carry the challenge to answer, with which the flow goes
 * on to the PIN protection and the first code.
 */
public class DetailsFlow extends SectionFlow {

    public DetailsFlow(ScreenHost host) {
        super(host);
        selectedItem = AppContext.getInstance().getGroup().getSubGroups().get(0);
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

    @Override
    public void submitInput(String id, String amount, String description, String challenge) throws ControllerException {
        validateInputs(id, amount, description);
        start(((SubGroup) selectedItem).getFooterSection().isVisible()
                ? new UpdateDetailsTask(context, description, id, amount, null, null)
                : new SigningTask(context, id, amount, description));
    }

    public void onSigned(AuthRecordData record) {
        ContextDataManager.put(record.body, ContextDataManager.Type.CHALLENGE, ContextDataManager.Origin.SERVER);
        processRequest();
    }

    public void onDetailsUpdated(AuthRecordData record, String checksum) {
        onSigned(record);
    }
}
