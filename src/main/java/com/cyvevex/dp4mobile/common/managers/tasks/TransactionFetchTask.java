package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.Platform;
import com.cyvevex.dp4mobile.common.managers.RequestBuilder;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.managers.flow.PendingTransactionController;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.transaction.Transaction;
import strings.StringDecoder;
import app.ui.controller.screen.host.ScreenHost;

import java.util.Hashtable;
import java.util.List;

/**
 * Execute back-end invocation to retrieve the transactions and show them.
 */
public class TransactionFetchTask extends ServiceTask {
  // Request
  private String otp;
  /**
   * Used to build the request and as the context for the gateway call, the list validation and the
   * multi-item screen.
   */
  private DisplayConfig config;

  // Response
  private Hashtable<String,Object> response;

  /**
   * Initializes task with data capture request.
   *
   * @param config Display configuration used for the request, the list check and the screens.
   * @param screenCallback Async screen/fragment to notify on completion.
   * @param otp One-time password sent with the request.
   */
  public TransactionFetchTask(DisplayConfig config, ScreenHost screenCallback, String otp) {
    this.listener = screenCallback;
    this.otp = otp;
    this.config = config;
  }

  /**
   * Invokes detail request to back-end.
   *
   * @throws ControllerException Should an error occur processing the request.
   */
  @Override
  public void performWork() throws ControllerException {
    try {
      // Cleared before the request is built, so it stays false even if the request fails.
      PendingTransactionController.needsRefresh = false;

      Coordinates coords = RequestBuilder.buildDetailsRequest(this.config, otp);

      response = ServiceGateway.instance().request(coords, config);
    } catch (ControllerException e) {
      // On this error code the platform is reset and the history screen shown before rethrowing;
      // other codes are only rethrown.
      if (e.getCode().equals(StringDecoder.decode(4373))) {
        Platform.reset();

        if (listener != null) {
          listener.displayScreen(ScreenBuilder.buildHistoryScreen());
        }
      }

      throw e;
    }
  }

  /**
   * Check response integrity and display details to UI.
   *
   * @throws ControllerException Should an error occur processing the request.
   */
  @Override
  public void completeWork() throws ControllerException {
    // A dirty request must come back with a non-empty value under this key; otherwise the platform
    // is reset, history is shown and an error with the settings text for the code is thrown.
    if (config.getDirty() && ByteStringUtils.isNullOrEmpty((String) response
        .get(StringDecoder.decode(4374)))) {
      Platform.reset();

      if (listener != null) {
        listener.displayScreen(ScreenBuilder.buildHistoryScreen());
      }

      Element elements = AppContext.instance().getSettings();
      String code = StringDecoder.decode(4375);
      String text = elements.lookup(code).getText();
      throw new ControllerException(code, text);
    }

    @SuppressWarnings("unchecked")
    List<Transaction> records = (List<Transaction>) response.get(StringDecoder.decode(4376));

    // Validate the received list.
    try {
      // Passes true here, where TransactionListTask passes false; a validation failure resets the
      // platform and shows history before rethrowing.
      RequestBuilder.validateList(config, true, records);
    } catch (ControllerException e) {
      Platform.reset();

      if (listener != null) {
        listener.displayScreen(ScreenBuilder.buildHistoryScreen());
      }

      throw e;
    }

    // Store most recent list received.
    ContextDataManager.store(records, ContextDataManager.Type.TRANSACTION_LIST,
      ContextDataManager.Origin.SERVER);

    // Exactly one record skips the list: it becomes the only selected transaction and the current
    // flow, which must be a PendingTransactionController, handles it. Any other count shows the
    // multi-item screen.
    if (records.size() == 1) {
      // Single item, select it and proceed to full display.
      Transaction selection = records.get(0);
      // Clearing first leaves this record as the sole selection.
      ContextDataManager.clear(ContextDataManager.Type.SELECTED_TRANSACTION);
      ContextDataManager.put(selection, ContextDataManager.Type.SELECTED_TRANSACTION);

      PendingTransactionController controller = (PendingTransactionController) ConfigManager.getInstance().getCurrentFlow();
      controller.handleTransactionSelected(selection);
    } else {
      // listener must be non-null here; unlike the error paths it is not checked.
      listener.displayScreen(ScreenBuilder.buildMultiItemScreen(config, records));
    }
  }
}
