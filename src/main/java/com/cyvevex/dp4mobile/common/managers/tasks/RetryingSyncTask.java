/*
 * Fills the first settings row's coordinates with the record token found for the card and serial
 * number, the session label and sequence, and one or two parts of the card details, then sends
 * them through the service gateway. When no record is found, performWork sends nothing, status
 * stays null and completeWork does nothing. A status matching the expected value marks the serial
 * used on the card and clears the session. Any error goes to retry, which waits delayMs and,
 * unless cancelled, starts a fresh task with double the delay.
 */
package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.digipass.sdk.models.AuthRecord;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.card.CardModel;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.config.settings.SettingsModel;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;
import strings.StringDecoder;

import java.util.Hashtable;

/** Sends a card's record to the server, retrying with a growing delay on failure. */
public class RetryingSyncTask extends DefaultTask {
  private CardModel card;
  private String serialNumber;
  private int delayMs;

  private String status;

  /**
   * Initializes the retry logic.
   *
   * @param card Card whose record is sent.
   * @param serialNumber Identifier of the record.
   * @param delayMs Delay before next retry in case if due.
   */
  public RetryingSyncTask(CardModel card, String serialNumber, int delayMs) {
    this.card = card;
    this.serialNumber = serialNumber;
    this.delayMs = delayMs;
  }

  @Override
  public void performWork() throws ControllerException {
    AuthRecord record = ErrorMessages.findRecord(card, serialNumber);
    if (record != null) {
      Coordinates coords = AppContext.instance().getSettings().getRows().get(0).toCoordinates();

      SessionInfo info = SessionManager.getStore().find(serialNumber).getSession();

      String data = record.token;
      TextUtils2.replaceInFields(coords, StringDecoder.decode(1539), data);

      data = info.getLabel();
      TextUtils2.replaceInFields(coords, StringDecoder.decode(1540), data);

      data = String.valueOf(info.getSequence());
      TextUtils2.replaceInFields(coords, StringDecoder.decode(1541), data);

      if (card.getDetails() != null) {
        // Details holding the separator give a system part and a user part; without it, details[0]
        // is the whole string and fills the first field as the user. Parts past the second are
        // ignored.
        String[] details = card.getDetails().split(StringDecoder.decode(1542));
        String firstField = StringDecoder.decode(1543);

        if (details.length > 1) {
          String system = details[0];
          String user = details[1];

          TextUtils2.replaceInFields(coords, firstField, system);
          TextUtils2.replaceInFields(coords, StringDecoder.decode(1544), user);
        } else {
          String user = details[0];

          TextUtils2.replaceInFields(coords, firstField, user);
        }
      }

      SettingsModel push = AppContext.instance().getSettings();
      ServiceGateway gateway = ServiceGateway.instance();
      Hashtable<String,Object> response = gateway.request(coords, push);

      // A null response leaves status null, so completeWork skips marking the record.
      status = (response != null) ? (String) response.get(StringDecoder.decode(1545)) : null;
    }
  }

  @Override
  public void completeWork() {
    // On the expected status, mark the record used and clear the session.
    if ((status != null) && StringDecoder.decode(1546).equals(status)) {
      card.markUsed(serialNumber);

      SessionManager.getInstance().clear();
    }
  }

  @Override
  public void onError(Throwable exception) {
    retry();
  }

  /**
   * Executes retry logic.
   */
  public void retry() {
    try {
      // The wait runs on the thread that reports the error; an interrupt ends it early but still
      // reaches the cancel check.
      Thread.sleep(delayMs);
    } catch (InterruptedException e) {
      // Empty block. Ignored.
    }

    if (!isCancelled()) {
      // Each retry is a new task whose delay doubles, e.g. 500, then 1000, then 2000 ms, with no
      // limit on attempts while not cancelled.
      new RetryingSyncTask(card, serialNumber, (delayMs * 2)).start(RetryingSyncTask.class.getName(),
          null, null);
    }
  }
}
