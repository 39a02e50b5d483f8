package com.cyvevex.dp4mobile.common.managers.flow;

import app.ui.controller.screen.host.ScreenHost;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.tasks.ActivationTask;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.sections.group.Section;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;

import java.util.List;

import lombok.SneakyThrows;
import strings.StringDecoder;

/**
 * The flow of the model sections: the sections menu (21) picks a section, whose screen takes the
 * token's serial (9), response (3), comment (4) and challenge (11); OK checks them and goes on to
 * the PIN protection and the first code (processRequest). Without a token yet, the section's
 * activation screen (10) comes first: OK sends its user id (7), password (6) and activation code
 * (5) to the server (ActivationTask), whose answer shows the PIN (29) or activation (12) screen,
 * where OK goes on, or the next section.
 */
public class SectionFlow extends TransactionFlow {

    public SectionFlow(ScreenHost host) {
        super(host);
    }

    @Override
    public void showSelection() {
        Section section = (Section) selectedItem;
        context.showScreen(SessionManager.getSession() == null ? ScreenBuilder.buildBasicScreen(section.getConfigSection())
                : ScreenBuilder.buildDefaultScreen(section));
    }

    /**
     * On the sections menu a pick; on a section's screen OK (17) submits (activates on the
     * activation screen, goes on from the PIN or activation screen), the others go back.
     */
    @SneakyThrows
    @Override
    public void handleAction(int id) {
        if (context.getState() == 21) {
            selectItem(id);
        } else if (id == 17 && context.getState() == 10) {
            start(new ActivationTask(context, context.getParameter(7), context.getParameter(6), context.getParameter(5)));
        } else if (id == 17 && (context.getState() == 12 || context.getState() == 29)) {
            processRequest();
        } else if (id == 17) {
            submitInput(context.getParameter(9), context.getParameter(3), context.getParameter(4),
                    context.getParameter(11));
        } else {
            proceed();
        }
    }

    @Override
    public void submitInput(String id, String amount, String description, String challenge) throws ControllerException {
        validateInputs(id, amount, description);
        ContextDataManager.put(challenge, ContextDataManager.Type.CHALLENGE, ContextDataManager.Origin.UI);
        processRequest();
    }

    /** The section's first code is given: the flow is done with it. */
    @Override
    public void prepareNext() {
        finished = true;
    }

    /** The activation needs no more of this section: the next one's screen, or the first code. */
    public void showNextSection() {
        List<Section> models = AppContext.getInstance().getGroup().getSections();
        int next = models.indexOf(selectedItem) + 1;
        if (next < models.size()) {
            selectedItem = models.get(next);
            showSelection();
        } else {
            processRequest();
        }
    }

    /**
     * The login with the first code: the second address of the screen configuration, its code
     * marker (316) filled with the response and its first data marker (307) with the challenge.
     */
    @Override
    public Coordinates createChallenge(String response, String challenge) {
        Coordinates request = AppContext.getInstance().getSettings().getScreenConfig().getSecondary().create();
        request.setPrimary(TextUtils2.replaceAll(TextUtils2.replaceAll(request.getPrimary(),
                StringDecoder.decode(316), response), StringDecoder.decode(307), challenge));
        return request;
    }
}
