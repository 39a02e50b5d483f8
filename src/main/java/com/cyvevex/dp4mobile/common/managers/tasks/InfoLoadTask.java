package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.models.data.records.ContactRecord;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import strings.StringDecoder;
import app.ui.controller.screen.host.ScreenHost;

import java.util.Hashtable;

/** Requests a message for the contact store from the back-end server. */
public class InfoLoadTask extends ServiceTask {
  /**
   * Public, and null until performWork has read the response.
   */
  public String message;

  /**
   * Creates new task for given listener.
   *
   * @param listener Content responder listener.
   */
  public InfoLoadTask(ScreenHost listener) {
    this.listener = listener;
  }

  /**
   * Invokes content responder request.
   *
   * @throws ControllerException Should an error occur processing the request.
   */
  @Override
  public void performWork() throws ControllerException {
    ContactRecord contactStore = AppContext.getRecords().getContactStore();
    Coordinates coords = contactStore.getAnchor();

    ServiceGateway gateway = ServiceGateway.instance();
    Hashtable<String,Object> response = gateway.request(coords, contactStore);

    // A missing key leaves the message null.
    message = ((String) response.get(StringDecoder.decode(4345)));
  }

  /**
   * Displays the received message, if any.
   */
  @Override
  public void completeWork() {
    // A null or empty message displays nothing and leaves the screen as it is.
    if (!ByteStringUtils.isNullOrEmpty(message)) {
      listener.showMessage(SectionFactory.messageResult(message));
    }
  }
}
