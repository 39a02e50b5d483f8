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
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import com.cyvevex.dp4mobile.common.models.transaction.Transaction;
import strings.StringDecoder;
import app.ui.controller.screen.host.ScreenHost;

import java.util.Hashtable;
import java.util.List;

/** Requests the transaction list and shows it or the returned messages. */
public class TransactionListTask extends ServiceTask {
  // Response sent with a follow-up request
  private String transactionResponse;
  /**
   * Picks the builder: true sends only transactionId, false also sends transactionResponse.
   */
  private boolean initial;

  // Identifier sent with every request, and the display configuration
  private String transactionId;
  private DisplayConfig config;

  // Update response.
  private Hashtable<String,Object> response;

  /**
   * Initializes an initial transaction list request.
   *
   * @param config Display configuration used for the request, the list check and the screens.
   * @param screenCallback Async screen/fragment to notify on completion.
   * @param transactionId Transaction identifier sent with the request.
   */
  public TransactionListTask(DisplayConfig config, ScreenHost screenCallback,
      String transactionId) {
    this.listener = screenCallback;
    this.transactionId = transactionId;
    this.config = config;

    initial = true;
  }

  /**
   * Initializes a follow-up transaction list request.
   *
   * @param config Display configuration used for the request, the list check and the screens.
   * @param screenCallback Async screen/fragment to notify on completion.
   * @param transactionResponse Response sent with the request.
   * @param transactionId Transaction identifier sent with the request.
   */
  public TransactionListTask(DisplayConfig config, ScreenHost screenCallback,
      String transactionResponse, String transactionId) {
    this.listener = screenCallback;
    this.transactionResponse = transactionResponse;
    this.transactionId = transactionId;
    this.config = config;

    initial = false;
  }

  /**
   * The task to execute on the async thread.
   *
   * @throws ControllerException Should an error occur.
   */
  @Override
  public void performWork() throws ControllerException {
    try {
      // Set before the request and cleared only at the start of completeWork.
      PendingTransactionController.skipUpdate = true;

      Coordinates coords = initial ? RequestBuilder.buildInitialRequest(config, transactionId) :
          RequestBuilder.buildRequest(config, transactionResponse, transactionId);

      response = ServiceGateway.instance().request(coords, config);
    } catch (ControllerException e) {
      // Only this code resets the platform; no screen is shown here, and every error is rethrown.
      if (e.getCode().equals(StringDecoder.decode(1526))) {
        Platform.reset();
      }

      throw e;
    }
  }

  /**
   * Processes backend response on the UI thread.
   *
   * @throws ControllerException Should an error occur.
   */
  @Override
  public void completeWork() throws ControllerException {
    // Cleared first so the flag is reset even when the checks below throw.
    PendingTransactionController.skipUpdate = false;

    // Verify the integrity of the response.
    if (config.getDirty() && ByteStringUtils.isNullOrEmpty((String) response.get(
        StringDecoder.decode(1527)))) {
      // A dirty request without a value under the checked key resets the platform and throws an
      // error with the settings text for the code.
      Platform.reset();

      Element elements = AppContext.instance().getSettings();
      String code = StringDecoder.decode(1528);
      String text = elements.lookup(code).getText();
      throw new ControllerException(code, text);
    }

    @SuppressWarnings("unchecked")
    List<Transaction> records = (List<Transaction>) response.get(StringDecoder.decode(1529));

    // Verify the received list.
    try {
      // Passes false here, where TransactionFetchTask passes true; a failure resets the platform
      // before rethrowing.
      RequestBuilder.validateList(config, false, records);
    } catch (ControllerException e) {
      Platform.reset();

      throw e;
    }

    // Two optional messages; when both are null or empty the list or home screen is shown instead
    // of any message.
    String message = (String) response.get(StringDecoder.decode(1530));
    String details = (String) response.get(StringDecoder.decode(1531));

    // Without messages show the list or go home; otherwise display the messages.
    if (ByteStringUtils.isNullOrEmpty(message) && ByteStringUtils.isNullOrEmpty(details)) {
      // A null or empty list with no messages resets the platform and goes home.
      if (records != null && !records.isEmpty()) {
        // Store most recent list received.
        ContextDataManager.store(records, ContextDataManager.Type.TRANSACTION_LIST,
          ContextDataManager.Origin.SERVER);

        listener.displayScreen(ScreenBuilder.buildMultiItemScreen(config, records));
      } else {
        Platform.reset();

        ConfigManager.getInstance().navigateTo(listener);
        ConfigManager.getInstance().goHome();
      }
      // Returning skips the message display and the pending-cancel flag.
      return;
    }

    // Message "A" and details "B" give "A\n" + label + "B"; details alone gives label + "B".
    StringBuffer data = new StringBuffer();
    if (!ByteStringUtils.isNullOrEmpty(message)) {
      data.append(message);
    }
    if (!ByteStringUtils.isNullOrEmpty(details)) {
      if (!ByteStringUtils.isNullOrEmpty(message)) {
        data.append('\n');
      }

      data.append(config.resolve(StringDecoder.decode(1532)).getText());
      data.append(details);
    }

    // Records are still stored when messages are shown; an empty or null list resets the platform
    // instead.
    if (records != null && !records.isEmpty()) {
      // Store most recent list received.
      ContextDataManager.store(records, ContextDataManager.Type.TRANSACTION_LIST,
        ContextDataManager.Origin.SERVER);
    } else {
      Platform.reset();
    }

    // User feedback display.
    listener.showMessage(SectionFactory.messageResult(data.toString()));

    // Set only after messages are displayed, never on the list or home path.
    PendingTransactionController.pendingCancel = true;
  }
}
