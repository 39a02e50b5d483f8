package app.ui.controller.screen.host;

import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.models.screen.ScreenModel;
import com.cyvevex.dp4mobile.common.models.screen.field.ErrorResult;
import com.cyvevex.dp4mobile.common.models.screen.field.Section;

/**
 * The screen the controller draws on (DigipassActivity): it shows the screens, messages and choices
 * the controller hands it and gives back what the user entered. The controller calls it from its
 * command threads.
 */
public interface ScreenHost {

    void displayScreen(ScreenModel screenModel);

    /** Shows a message or a progress box; returns once it is shown. */
    void showMessage(ErrorResult errorResult);

    /** Shows the section's entries to choose from; the pick goes to ConfigManager.selectChoice. */
    void showChoice(Section section);

    /** The value entered or scanned for the field id, or null. */
    String getFieldValue(int id);

    void dismissProgress();

    void setState(int value);

    int getState();

    void exit();

    /** Shows the current screen again under a new title. */
    void updateScreen(String value);

    // The names the flows call these by. A flow's screen is shown through the controller, which
    // keeps it as the current screen.
    default void showScreen(ScreenModel screenModel) { ConfigManager.getInstance().showScreen(screenModel); }
    default void showError(ErrorResult errorResult) { showMessage(errorResult); }
    default void displayError(ErrorResult errorResult) { showMessage(errorResult); }
    default void showAlert(ErrorResult errorResult) { showMessage(errorResult); }
    default void showPopup(ErrorResult errorResult) { showMessage(errorResult); }
    default String getInput(int id) { return getFieldValue(id); }
    default String getParameter(int id) { return getFieldValue(id); }
}
