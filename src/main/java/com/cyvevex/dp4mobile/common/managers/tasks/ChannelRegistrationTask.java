package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.Platform;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.managers.flow.SecureChannelFlow;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.schema.config.ClientConfig;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;
import strings.StringDecoder;
import app.ui.controller.screen.host.ScreenHost;

import java.util.Hashtable;

/** Requests the secure channel message and starts the channel flow. */
public class ChannelRegistrationTask extends ServiceTask {
  /**
   * Configuration used both to build the request address and as the context passed to the gateway
   * and to the channel flow.
   */
  private ClientConfig config;

  private String code;
  private String secret;

  private Hashtable<String,Object> cachedResult;

  /**
   * Creates a new service task.
   *
   * @param listener Async request listener to notify on completion.
   * @param config Current client configuration/protocol information.
   * @param code Value placed into the request.
   * @param secret Value placed into the request and stored as the challenge key.
   */
  public ChannelRegistrationTask(ScreenHost listener, ClientConfig config, String code,
      String secret) {
    this.listener = listener;
    this.config = config;
    this.code = code;
    this.secret = secret;
  }

  /**
   * Make the request to a remote server.
   *
   * @throws ControllerException Should an error occur.
   */
  @Override
  public void performWork() throws ControllerException {
    try {
      Coordinates coords = config.getPrimaryAddress().toCoordinates();

      // Code and secret are written into the address fields in place before anything is sent.
      TextUtils2.replaceInFields(coords, StringDecoder.decode(4454), code);
      TextUtils2.replaceInFields(coords, StringDecoder.decode(4455), secret);

      // The reset happens before the request, so it has already happened even when the request
      // then fails.
      Platform.reset();

      cachedResult = ServiceGateway.instance().request(coords, config);
    } catch (ControllerException e) {
      // Only this error code sends a non-null listener to the history screen; every error is still
      // rethrown.
      if (e.getCode().equals(StringDecoder.decode(4456))) {
        if (listener != null) {
          listener.displayScreen(ScreenBuilder.buildHistoryScreen());
        }
      }

      throw e;
    }
  }

  /**
   * Stores the response and starts the channel flow.
   *
   * @throws ControllerException Should an error occur processing the request.
   */
  @Override
  public void completeWork() throws ControllerException {
    // Runs only after performWork returned normally, so cachedResult is set here.
    String message = (String) cachedResult.get(StringDecoder.decode(4457));
    ContextDataManager.store(message,
        ContextDataManager.Type.SECURE_CHANNEL_MESSAGE, ContextDataManager.Origin.SERVER);
    ContextDataManager.store(secret,
      ContextDataManager.Type.CHALLENGE_KEY, ContextDataManager.Origin.SERVER);

    // Order matters: the flow is begun, then attached to the config manager, then executed with
    // step 17.
    SecureChannelFlow flow = new SecureChannelFlow(listener, config);
    flow.markSecureMode();

    ConfigManager.getInstance().attach(flow);
    flow.processResponse(17);
  }
}
