package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import strings.StringDecoder;
import app.ui.controller.screen.host.ScreenHost;

import java.util.Hashtable;

/** Displays messaging results to user. */
public class MessageDisplayTask extends ServiceTask {
  // Data capture request.
  private Coordinates request;

  // Elements used for the request and for the message label.
  private Element messages;

  // Response value.
  private String title;
  /**
   * Both stay null when the gateway returns no response, which leads to the navigate-home branch.
   */
  private String details;

  /**
   * Initializes the task instance.
   *
   * @param screenCallback Async screen/fragment to notify on completion.
   * @param messages Information message text.
   * @param request Original protocol entity.
   */
  public MessageDisplayTask(ScreenHost screenCallback, Element messages,
                            Coordinates request) {
    this.listener = screenCallback;
    this.messages = messages;
    this.request = request;
  }

  /**
   * Make the request to a remote server.
   *
   * @throws ControllerException Should an error occur.
   */
  @Override
  public void performWork() throws ControllerException {
    // messages serves as the gateway context here and as the source of the label text in
    // completeWork.
    Hashtable<String,Object> response = ServiceGateway.instance().request(request, messages);
    if (response != null) {
      title = (String) response.get(StringDecoder.decode(4367));
      details = (String) response.get(StringDecoder.decode(4368));
    }
  }

  /**
   * Display results in the provided context (screen/fragment).
   */
  @Override
  public void completeWork() {
    StringBuffer text = new StringBuffer();

    if (!ByteStringUtils.isNullOrEmpty(title)) {
      text.append(title);
    }
    // Details get a label prefix and, after a title, a newline: title "A" and details "B" give
    // "A\n" + label + "B".
    if (!ByteStringUtils.isNullOrEmpty(details)) {
      if (!ByteStringUtils.isNullOrEmpty(title)) {
        text.append('\n');
      }

      text.append(messages.resolve(StringDecoder.decode(4369)).getText());
      text.append(details);
    }

    // With neither value present nothing is displayed; the current flow is reset and the app goes
    // home instead.
    if (!ByteStringUtils.isNullOrEmpty(text.toString())) {
      listener.showMessage(SectionFactory.messageResult(text.toString()));
    } else {
      ConfigManager.getInstance().getCurrentFlow().resetAndNavigate();
      ConfigManager.getInstance().goHome();
    }
  }
}
