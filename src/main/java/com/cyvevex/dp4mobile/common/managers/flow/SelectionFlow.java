package com.cyvevex.dp4mobile.common.managers.flow;

import app.base.ui.screen.host.ScreenContext;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.profile.UserProfile;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import strings.StringDecoder;

public abstract class SelectionFlow extends FlowController {
    public SelectionFlow(ScreenContext screenContext) {
        super(screenContext);
    }
    public abstract void selectDefault();
    public abstract void onCompleted() throws ControllerException;
    public abstract void onOtherState(int selectedIndex);

    // 0 keeps the default, stored profiles are listed from index 300
    private void applySelection(int selectedIndex) throws ControllerException {
        if (selectedIndex == 0) {
            selectDefault();
        }
        else {
            // Stored profiles are offset by 300. For example, 302 selects profile 2. onCompleted
            // runs only on this path.
            final UserProfile selected = (UserProfile) SessionManager.getInstance().getProfileStore().getProfiles().get(selectedIndex - 300);
            ConfigManager.getInstance().setProfile(selected);
            onCompleted();
        }
    }


    @Override
    public void handleStep(int i) {
        try {
            // Only state 25 is a profile choice. Every other state goes to the subclass.
            if (context.getState() == 25) {
                applySelection(i);
            } else {
                onOtherState(i);
            }
        } catch (ControllerException e) {
            context.displayError(SectionFactory.errorResult(e));
        }
    }

    @Override
    public void isCancelled() {

        try {
            // The favorites list is shown only for multi-profile with selection enabled and more
            // than one profile. Otherwise the first stored profile becomes current before
            // completion.
            if (ScreenFlags.isMultiProfile() && ScreenFlags.isProfileSelectionEnabled() &&
                    ScreenFlags.getProfileCount() > 1) {
                context.showScreen(ScreenBuilder.buildFavoritesScreen());
            } else {
                if (ScreenFlags.isMultiProfile()) {
                    ConfigManager.getInstance().setProfile((UserProfile) SessionManager.getInstance().getProfileStore().getProfiles().get(0));
                }
                onCompleted();
            }
        } catch (ControllerException e) {
            // Code 396 builds its error result with the true flag. Codes 397 and 398 only display
            // the error. Any other code also resets navigation.
            if (e.getCode() == StringDecoder.decode(396)) {
                context.displayError(SectionFactory.buildErrorResult(e, true));
            } else if (e.getCode() == StringDecoder.decode(397)) {
                context.displayError(SectionFactory.errorResult(e));
            } else if (e.getCode() == StringDecoder.decode(398)) {
                context.displayError(SectionFactory.errorResult(e));
            } else {
                context.displayError(SectionFactory.errorResult(e));
                resetAndNavigate();
            }
        }
    }
}
