package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.flow.TransactionFlow;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.sections.group.ListSection;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import strings.StringDecoder;
import app.ui.controller.screen.host.ScreenHost;

import java.util.Hashtable;

/**
 * Sends the request for the selected item of the current flow and shows the result.
 */
public class LoginResultTask extends ServiceTask {
  // Data capture information.
  private Hashtable<String,Object> response;
  /**
   * Sent unchanged; the section of the current flow's selected item is passed as context.
   */
  private Coordinates request;

  /**
   * Initializes the external challenge/response request.
   *
   * @param screenCallback Async screen/fragment to notify on completion.
   * @param request Current session request information.
   */
  public LoginResultTask(ScreenHost screenCallback, Coordinates request) {
    this.listener = screenCallback;
    this.request = request;
  }

  /**
   * Invokes external request.
   *
   * @throws ControllerException Should an error occur.
   */
  @Override
  public void performWork() throws ControllerException {
    // The current flow must be a TransactionFlow with a selected item, or the cast or the lookup
    // fails.
    TransactionFlow flow = (TransactionFlow) ConfigManager.getInstance().getCurrentFlow();

    ListSection target = flow.selectedItem.getDetails();
    ServiceGateway gateway = ServiceGateway.instance();
    response = gateway.request(request, target);
  }

  /**
   * Check response integrity and displays details to UI.
   *
   * @throws ControllerException Should an error occur processing the request.
   */
  @Override
  public void completeWork() throws ControllerException {
    // Looked up again here; the same precondition on the current flow applies.
    TransactionFlow flow = (TransactionFlow) ConfigManager.getInstance().getCurrentFlow();

    ListSection target = flow.selectedItem.getDetails();

    String error = null;
    String message = null;

    // With no response both values stay null, which ends in the missing-message error below.
    if (response != null) {
      error = (String) response.get(StringDecoder.decode(4250));
    }
    if (response != null) {
      message = (String) response.get(StringDecoder.decode(4251));
    }

    // Only on this exact error value are the navigator marked busy, the session cleared and the
    // flow advanced.
    if (error != null && StringDecoder.decode(4252).equals(error)) {
      ConfigManager.getInstance().getNavigator().setBusy(true);

      SessionManager.getInstance().clear();
      flow.prepareNext();

      boolean enabled = target.getDisplayOptions().isActive();
      // The message is shown only when present and the target's part L is enabled; otherwise
      // navigation and refresh run instead.
      if (!ByteStringUtils.isNullOrEmpty(message) && enabled) {
        listener.showMessage(SectionFactory.messageResult(message));
        flow.inputChecked = true;
      } else {
        ConfigManager.getInstance().navigateTo(listener);
        ConfigManager.getInstance().refresh();
      }
    } else if (message == null) {
      // Any other error value with no message raises an error whose text comes from the target
      // section.
      String code = StringDecoder.decode(4253);
      throw new ControllerException(code, target.lookup(code).getText());
    } else {
      listener.showMessage(SectionFactory.messageResult(message));
    }
  }
}
