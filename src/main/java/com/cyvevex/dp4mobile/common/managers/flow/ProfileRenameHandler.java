/*
 * Renames the current profile from text entered on a screen, once the host reports the flow state
 * handled in onOtherState. A confirming button triggers validation: the trimmed name must be
 * non-empty, must differ from every other profile's name and, for a non-default profile, from a
 * reserved name. Only after all checks pass is the name set and the session saved. Any validation
 * error is shown to the user and the flow stays open; otherwise the flow resets and finishes.
 */
package com.cyvevex.dp4mobile.common.managers.flow;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import app.ui.controller.screen.host.ScreenHost;
import strings.StringDecoder;

import java.util.List;

public class ProfileRenameHandler extends SelectionFlow {

    public ProfileRenameHandler(ScreenHost context) {
        super(context);
    }

    private void checkNameAvailable(String profileName) throws ControllerException {
        List<Profile> allProfiles = SessionManager.getStore().getProfiles();
        // If the current profile is not in the list, indexOf gives -1, so no entry is skipped.
        int currentProfileIndex = allProfiles.indexOf(ConfigManager.getInstance().getCurrentProfile());

        for (int i = 0; i < allProfiles.size(); i++)
            if (i != currentProfileIndex && allProfiles.get(i).getName().compareTo(profileName) == 0) {
                String errorCode = StringDecoder.decode(282);
                throw new ControllerException(errorCode, AppContext.getInstance().getResources().getErrorTexts().get(errorCode).getText());
            }

        // A non-default profile may not take this reserved name
        if (!ConfigManager.getInstance().getCurrentProfile().isDefault()) {
            String reservedName = StringDecoder.decode(283);
            if (reservedName.compareTo(profileName) == 0) {
                String errorCode = StringDecoder.decode(282);
                throw new ControllerException(errorCode, AppContext.getInstance().getResources().getErrorTexts().get(errorCode).getText());
            }
        }
    }

    private void submitName(int buttonPressed) throws ControllerException {
        // Button index 0 skips validation and saving, but still ends the flow through refresh.
        if (buttonPressed != 0) {
            // Trimming makes an input of only spaces empty, so it is rejected below.
            String profileName = context.getInput(13).trim();

            if (ByteStringUtils.isNullOrEmpty(profileName)) {
                Element elm = AppContext.getInstance().getResources().getErrorTexts();
                String errorCode = StringDecoder.decode(284);
                String translatedError = elm.get(errorCode).getText();
                throw new ControllerException(errorCode, translatedError);
            }

            // All checks run before setName, so a rejected name leaves the profile unchanged and
            // nothing is saved.
            checkNameAvailable(profileName);

            ConfigManager.getInstance().getCurrentProfile().setName(profileName);

            SessionManager.getInstance().save();
        }

        // Reached only when no check threw.
        refresh();
    }

    private void refresh() {
        resetAndNavigate();
        ConfigManager.getInstance().finishFlow();
    }

    @Override
    public void selectDefault() {
        refresh();
    }

    @Override
    public void onCompleted() {
        context.showScreen(ScreenBuilder.buildHomeScreen());
    }

    @Override
    public void onOtherState(int buttonIndex) {
        try {
            int flowID = context.getState();
            switch (flowID) {
                case 26:
                    submitName(buttonIndex);
                    break;
            }
        } catch (ControllerException ce) {
            // Because submitName threw before refresh, the flow is not finished and the user can
            // correct the name.
            context.showError(SectionFactory.errorResult(ce));
        }
    }
}
