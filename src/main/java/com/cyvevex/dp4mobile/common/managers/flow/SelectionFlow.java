/*
 * Decides which stored profile a flow runs with, then hands over to a subclass through
 * selectDefault, onCompleted and onOtherState. proceed shows the favourites screen when
 * multi-profile mode and profile selection are on and more than one profile exists. Otherwise it
 * sets the first stored profile (multi-profile only) and completes at once. The user's pick comes
 * back through handleStep, which applies it only while the host is in state 25, and a
 * ControllerException on either path is shown through the host's displayError.
 */
package com.cyvevex.dp4mobile.common.managers.flow;

import app.ui.controller.screen.host.ScreenHost;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.profile.Profile;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import strings.StringDecoder;

public abstract class SelectionFlow extends FlowController {
    public SelectionFlow(ScreenHost screenContext) {
        super(screenContext);
    }
    public abstract void selectDefault();
    public abstract void onCompleted() throws ControllerException;
    public abstract void onOtherState(int selectedIndex);

    // 0 (and the other buttons) keep the default, 21 is the default favourite, stored profiles are
    // listed from index 300
    private void applySelection(int selectedIndex) throws ControllerException {
        // Example: 5 calls selectDefault, 21 sets the store's default profile, and 302 sets the
        // profile at list index 2; the index minus 300 must fall inside the profile list.
        if (selectedIndex < 300 && selectedIndex != 21) {
            selectDefault();
        }
        else {
            final Profile selected = selectedIndex == 21 ? SessionManager.getStore().getDefault() : SessionManager.getStore().getProfiles().get(selectedIndex - 300);
            ConfigManager.getInstance().setProfile(selected);
            onCompleted();
        }
    }


    @Override
    public void handleStep(int commandId) {
        try {
            // Any other state passes the raw command to the subclass unchanged.
            if (context.getState() == 25) {
                applySelection(commandId);
            } else {
                onOtherState(commandId);
            }
        } catch (ControllerException e) {
            context.displayError(SectionFactory.errorResult(e));
        }
    }

    @Override
    public void proceed() {

        try {
            if (ScreenFlags.isMultiProfile() && ScreenFlags.isProfileSelectionEnabled() &&
                    ScreenFlags.getProfileCount() > 1) {
                context.showScreen(ScreenBuilder.buildFavoritesScreen());
            } else {
                // Without multi-profile mode no profile is set here, and onCompleted runs with
                // whatever profile is already current.
                if (ScreenFlags.isMultiProfile()) {
                    ConfigManager.getInstance().setProfile(SessionManager.getStore().getProfiles().get(0));
                }
                onCompleted();
            }
        } catch (ControllerException e) {
            // Codes decoded from entries 396, 397 and 398 show the error and leave navigation as
            // it is, 396 through the error-result variant that takes a flag; any other code also
            // resets and navigates.
            if (StringDecoder.decode(396).equals(e.getCode())) {
                context.displayError(SectionFactory.buildErrorResult(e, true));
            } else if (StringDecoder.decode(397).equals(e.getCode())) {
                context.displayError(SectionFactory.errorResult(e));
            } else if (StringDecoder.decode(398).equals(e.getCode())) {
                context.displayError(SectionFactory.errorResult(e));
            } else {
                context.displayError(SectionFactory.errorResult(e));
                resetAndNavigate();
            }
        }
    }
}
