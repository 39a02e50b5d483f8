/*
 * Runs one transaction operation, the ScanConfig loaded by index from the app context's results.
 * begin either runs the security check or proceeds. proceed reshows backed-up data fields, defers
 * to SelectionFlow, or sends the request straight away. onOtherState routes results by host state
 * to the home, scan and request handlers. Those handlers feed processOperation, which gathers and
 * length-checks the data fields, may obtain a one-time value through ChallengeManager or a prompt,
 * builds the response and then shows it or dispatches it. Data passes between steps through
 * ContextDataManager, and the pendingSubmit and failed flags steer onFinish.
 */
package com.cyvevex.dp4mobile.common.managers.flow;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ChallengeManager;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.PromptController;
import com.cyvevex.dp4mobile.common.managers.ResponseParser;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.ValueGuard;
import com.cyvevex.dp4mobile.common.managers.tasks.MessageDisplayTask;
import com.cyvevex.dp4mobile.common.models.schema.config.ScanConfig;
import com.cyvevex.dp4mobile.common.models.schema.config.Entry;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import com.cyvevex.dp4mobile.common.utils.DigitUtils;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;

import app.ui.controller.screen.host.ScreenHost;
import sdk.core.token.data.model.TokenConfig.FieldLengths;
import sdk.core.token.data.model.TransactionResult;
import strings.StringDecoder;

import java.util.Hashtable;
import java.util.Map;

/**
 * Manages and monitors the flow of a transaction operation.
 */
public class TransactionController extends SelectionFlow {
	/**
	 * Set once in the constructor and read by every handler; its items must cover at least as many
	 * positions as the session's field count for it.
	 */
	private ScanConfig operation;
	private int index;
	
	/**
	 * Set only when dispatchRequest starts a MessageDisplayTask; onFinish then resets and shows
	 * home whatever the host state.
	 */
	private boolean pendingSubmit = false;
	/**
	 * Set when a FakeException is caught in processOperation, so onFinish in state 0 exits the
	 * flow with false.
	 */
	private boolean failed = false;

	public TransactionController(final ScreenHost context, final int index) {
		super(context);
		// The item at index is cast to ScanConfig, so an item of another type fails here with a
		// ClassCastException.
		initOperation(context, index);
	}

	/**
	 * This method validates the data fields extracted from the scanner input.
	 */
	private void validateInput(final Hashtable<String, String> table) throws ControllerException {
		// Every rejection throws the same key and message, so the caller cannot tell which rule
		// failed.
		String value;
		int count = 0;
		// Maps field position 0 to 7 to its value; count ends as one more than the highest
		// position present, not the number present. Example: only the second and fourth
		// per-position keys present gives positions 1 and 3 and count 4.
		final Hashtable<Integer, String> extracted = new Hashtable<Integer, String>();

		// Collect the supplied data fields
		if (table.containsKey(StringDecoder.decode(306))) {
			extracted.put(new Integer(0), table.get(StringDecoder.decode(306)));
			count = 1;
		}
		else {
			if (table.containsKey(StringDecoder.decode(307))) {
				extracted.put(new Integer(0), table.get(StringDecoder.decode(307)));
				count = 1;
			}
			if (table.containsKey(StringDecoder.decode(308))) {
				extracted.put(new Integer(1), table.get(StringDecoder.decode(308)));
				count = 2;
			}
			if (table.containsKey(StringDecoder.decode(309))) {
				extracted.put(new Integer(2), table.get(StringDecoder.decode(309)));
				count = 3;
			}
			if (table.containsKey(StringDecoder.decode(310))) {
				extracted.put(new Integer(3), table.get(StringDecoder.decode(310)));
				count = 4;
			}
			if (table.containsKey(StringDecoder.decode(311))) {
				extracted.put(new Integer(4), table.get(StringDecoder.decode(311)));
				count = 5;
			}
			if (table.containsKey(StringDecoder.decode(312))) {
				extracted.put(new Integer(5), table.get(StringDecoder.decode(312)));
				count = 6;
			}
			if (table.containsKey(StringDecoder.decode(313))) {
				extracted.put(new Integer(6), table.get(StringDecoder.decode(313)));
				count = 7;
			}
			if (table.containsKey(StringDecoder.decode(314))) {
				extracted.put(new Integer(7), table.get(StringDecoder.decode(314)));
				count = 8;
			}
		}

		final SessionInfo info = SessionManager.getSession();
		final int size = info.getFieldLengths(operation.getCount()).getCount();
		final String key = StringDecoder.decode(315);

		// Values beyond the allowed count are rejected here because the loop below only visits
		// positions under size. Example: size 2 and count 4 is rejected.
		if (count > size) {
			throw new ControllerException(key, operation.getMessage(key).getValue());
		}

		// Validate input
		final Entry[] fields = operation.getItems();
		for (int i = 0; i < size; ++i) {
			// If the field that should be disabled contains a value
			if (fields[i].getType() != 1) {
				if (extracted.containsKey(new Integer(i))) {
					throw new ControllerException(key, operation.getMessage(key).getValue());
				}
			}
			// If the field that should be enabled is missing
			else if (!extracted.containsKey(new Integer(i))) {
				throw new ControllerException(key, operation.getMessage(key).getValue());
			}

			if (extracted.containsKey(new Integer(i))) {
				value = extracted.get(new Integer(i));
				if (DigitUtils.isInvalid(operation, info, i, value)) {
					throw new ControllerException(key, operation.getMessage(key).getValue());
				}
			}
		}
	}

	/**
	 * This method tests if the request text contains the required marker.
	 */
	public static boolean hasRequiredMarker(final Coordinates coordinates) {
		// Returns true as soon as the request text contains any listed marker; the text must not
		// be null.
		final String[] markers = { StringDecoder.decode(316) };

		for (int i = 0; i < markers.length; ++i) {
			if (coordinates.getText().indexOf(markers[i]) != -1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * This method handles the navigation after a step on the home screen.
	 */
	private void handleHomeResult(final int result) throws ControllerException {
		// Result 0 goes back only when not on home, not on a summary and active; otherwise it
		// resets and shows home, and result 9 resets to the start screen.
		if (result == 0) {
			if (!ScreenFlags.isHome() && !ScreenFlags.isSummary(operation) && ScreenFlags.isActive()) {
				ConfigManager.getInstance().goBack();
			}
			else {
				resetAndNavigate();
				ConfigManager.getInstance().showHome();
			}
		}
		else if (result == 9) {
			resetAndNavigate();
			ConfigManager.getInstance().showStart();
		}
		else {
			// A protected screen passes a fixed decoded value, which processOperation replaces in
			// its challenge branch unless ValueGuard is blocked; otherwise host field 2 is used.
			if (ScreenFlags.isProtected()) {
				processOperation(StringDecoder.decode(317));
			}
			else {
				processOperation(context.getFieldValue(2));
			}
		}
	}

	/**
	 * This method handles the navigation after a step on the scan screen.
	 */
	private void handleScanResult(final int result) throws ControllerException {
		// Result 0 abandons the scan and returns home; any other result parses the scanner input.
		if (result == 0) {
			resetAndNavigate();
			ConfigManager.getInstance().showHome();
		}
		else {
			final String user = context.getFieldValue(12);
			// Field 15 must hold a decimal number; otherwise parseInt throws a
			// NumberFormatException, which onOtherState does not catch.
			final int mode = Integer.parseInt(context.getFieldValue(15));
			final SessionInfo info = SessionManager.getSession();
			final int digits = info.getFieldLengths(operation.getCount()).getCount();
			// The last argument tells the parser whether more than one field is expected.
			final Hashtable<String, String> table = ResponseParser.parse(user, mode, operation, digits > 1);

			// If an error occurred while processing the scanner input, an error is thrown
			validateInput(table);

			// validateInput has already run, so no value lies past digits and each type 1 position
			// holds a value; with the single key only data[0] is filled and the rest stay null.
			final String[] data = new String[digits];

			final String singleKey = StringDecoder.decode(306);
			if (table.containsKey(singleKey)) {
				data[0] = table.get(singleKey);
			}
			else {
				for (int i = 0; i < digits; ++i) {
					// Key 307 + i matches position i in validateInput's order; an absent key
					// leaves null.
					data[i] = table.get(StringDecoder.decode(307 + i));
				}
			}

			// Stored under the SCANNER origin, where processOperation reads back the values of
			// type 1 fields.
			ContextDataManager.setFrom(data, ContextDataManager.Type.DATA_FIELDS, ContextDataManager.Origin.SCANNER);

			// Sends at once only when the screen is not secure, the operation is not locked and
			// input is not required; otherwise it shows the transaction screen filled with the
			// scanned data.
			if (!ScreenFlags.isSecure() && !operation.getLocked() && !ScreenFlags.isRequired(operation)) {
				// Send the request directly
				processOperation(null);
			}
			else {
				ConfigManager.getInstance().showLoading();
				context.showScreen(ScreenBuilder.buildTransactionScreen(operation, data, false));
			}
		}
	}

	/**
	 * This method handles the navigation after a step on the request screen.
	 */
	private void handleRequestResult(final int result) throws ControllerException {
		// Result 10 re-dispatches the response and data that processOperation stored for a cached,
		// stored operation; both must have been set. Result 9 returns to start and 29 exits the
		// flow with false.
		if (result == 10) {
			final TransactionResult response = (TransactionResult) ContextDataManager.get(ContextDataManager.Type.RESPONSE);
			final String[] data = (String[]) ContextDataManager.get(ContextDataManager.Type.DATA_FIELDS);
			dispatchRequest(response.getResponse(), data);
		}
		else if (result == 9) {
			resetAndNavigate();
			ConfigManager.getInstance().showStart();
		}
		else if (result == 29) {
			resetAndNavigate();
			ConfigManager.getInstance().exitFlow(false);
		}
		else if (ScreenFlags.isAutoConfirm() && ScreenFlags.isActive() && !ScreenFlags.isLocked()
				&& !ScreenFlags.isDirect()) {
			ConfigManager.getInstance().goBack();
		}
		else {
			resetAndNavigate();
			ConfigManager.getInstance().showHome();
		}
	}

	/**
	 * This method collects the data fields and processes the operation.
	 */
	private void processOperation(String otp) throws ControllerException {
		// This key labels both the authenticate call and the prompt.
		final String key = StringDecoder.decode(320);

		try {
			final SessionInfo info = SessionManager.getSession();
			final int digits = info.getFieldLengths(operation.getCount()).getCount();
			// AUTOLAUNCH data takes precedence; values are assembled per field only when it is
			// absent.
			String[] data = (String[]) ContextDataManager.getFrom(ContextDataManager.Type.DATA_FIELDS,
					ContextDataManager.Origin.AUTOLAUNCH);

			if (digits > 0) {
				final String[] values = new String[digits];
				if (data == null) {
					final String[] scanned = (String[]) ContextDataManager.getFrom(ContextDataManager.Type.DATA_FIELDS,
							ContextDataManager.Origin.SCANNER);
					Entry[] fields = operation.getItems();
					for (int i = 0; i < digits; ++i) {
						// Type 1 reads the scanner data, which must have been stored; type 0 reads
						// host field i + 100; other types take a value by source: 0 the user id
						// with a replacement, 2 the serial number after its first three
						// characters, 3 the timestamp cast to int as text, 1 one of two fixed
						// strings by mode. Any other source leaves null.
						if (fields[i].getType() == 1) {
							values[i] = scanned[i];
						}
						else if (fields[i].getType() == 0) {
							values[i] = context.getFieldValue(i + 100);
						}
						else if (fields[i].getSource() == 0) {
							values[i] = TextUtils2.replaceAll(ConfigManager.getInstance().getUserId(),
									StringDecoder.decode(322), StringDecoder.decode(321));
						}
						else if (fields[i].getSource() == 2) {
							values[i] = info.getSerialNumber().substring(3);
						}
						else if (fields[i].getSource() == 3) {
							values[i] = ((int) info.getTimestamp()) + StringDecoder.decode(321);
						}
						else if (fields[i].getSource() == 1) {
							values[i] = ConfigManager.getInstance().getMode() == 2 ? StringDecoder.decode(323) : StringDecoder.decode(324);
						}
					}
					data = values;
				}

				// Check the length of each data field
				for (int i = 0; i < digits; ++i) {
					int minLen = DigitUtils.getMinLength(operation, info, i);
					int maxLen = DigitUtils.getMaxLength(operation, info, i);
					// Null counts as length 0. Example: minimum 4 and value "12" at index 2 throws
					// the decoded key naming field 3, with the minimum 4 put into the message.
					int txtLen = (data[i] == null) ? 0 : data[i].length();

					if (txtLen < minLen) {
						String error = StringDecoder.decode(326).replace(StringDecoder.decode(327),
								StringDecoder.decode(321) + (i + 1));
						throw new ControllerException(error, operation.getMessage(error).getValue().replace(
								StringDecoder.decode(328), StringDecoder.decode(321) + minLen));
					}
					// Too long uses one key with no field number.
					if (txtLen > maxLen) {
						throw new ControllerException(StringDecoder.decode(325), operation.getMessage(
								StringDecoder.decode(325)).getValue());
					}
				}
			}
			else {
				// With no fields, data is null even when AUTOLAUNCH data exists.
				data = null;
			}

			// Mode 0 picks one set of title, message and snapshot texts and any other mode the
			// second set; the checkbox-style flag needs the element enabled and a non-empty stored
			// value for this serial.
			if (ScreenFlags.isProtected() && !ValueGuard.isBlocked()) {
				final int mode = ScreenFlags.getMode();
				final String entryTitle = mode == 0 ? operation.getField(StringDecoder.decode(329))
						.getValue() : operation.getField(StringDecoder.decode(332)).getValue();
				final String message = mode == 0 ? operation.getField(StringDecoder.decode(330))
						.getValue() : operation.getField(StringDecoder.decode(333)).getValue();
				final String snapshot = mode == 0 ? operation.getMessage(StringDecoder.decode(331))
						.getValue() : operation.getMessage(StringDecoder.decode(334)).getValue();
				final String label = operation.getLabel(StringDecoder.decode(335)).getValue();
				final boolean enabled = AppContext.getInstance().getElement().isEnabled()
						&& ChallengeManager.getInstance().get(info.getSerialNumber()) != null
						&& !ChallengeManager.getInstance().get(info.getSerialNumber()).isEmpty();

				final Map.Entry<Integer, String> result = ChallengeManager.getInstance().authenticate(entryTitle, ScreenFlags.getMode(), operation.getLabel(key).getValue(), snapshot, label, enabled);

				// Key 1 throws an entry error and key 2 a FakeException. Key 3 prompts, handles
				// the same two keys, then takes the typed value. Any other key takes the stored
				// value for the serial and checks it with ValueGuard.
				if (result.getKey() == 1) {
					throwEntryError(snapshot, result);
				}
				else if (result.getKey() == 2) {
					throw new FakeException();
				}
				else if (result.getKey() == 3) {
					final Map.Entry<Integer, String> dialog = PromptController.instance.prompt(message,
							operation.getLabel(key).getValue(), operation.getLabel(StringDecoder.decode(336)).getValue());

					if (dialog.getKey() == 1) {
						throwEntryError(snapshot, dialog);
					}
					else if (dialog.getKey() == 2) {
						throw new FakeException();
					}

					otp = dialog.getValue();
				}
				else {
					otp = ChallengeManager.getInstance().get(info.getSerialNumber());
					ValueGuard.check(otp);
				}
			}

			// The response is built from whichever otp survived the steps above, possibly null or
			// the caller's value.
			final TransactionResult response = ErrorMessages.buildResponse(operation, operation.getCount(), otp, data,
					operation.getEnabled());

			// A cached operation shows the account detail, and when also stored keeps the response
			// and non-empty data for result 10 on the request screen; otherwise the request is
			// dispatched now.
			if (operation.getStore().isCached()) {
				if (operation.getStore().isStored()) {
					ContextDataManager.set(response, ContextDataManager.Type.RESPONSE);

					if (data != null && data.length > 0) {
						ContextDataManager.set(data, ContextDataManager.Type.DATA_FIELDS);
					}
				}

				if (context != null) {
					context.showScreen(ScreenBuilder.buildAccountDetail(operation, response));
				}
			}
			else {
				dispatchRequest(response.getResponse(), data);
			}

		}
		catch (final FakeException e) {
			failed = true;
			onFinish();
		}
	}

	/**
	 * This method builds the request from the response and the data fields, then either submits it through a task
	 * or starts it directly.
	 */
	private void dispatchRequest(String otp, String[] data) throws ControllerException {
		// requiresSubmit hands the coordinates to a MessageDisplayTask, whose progress text comes
		// from the field under one decoded key, and does not reset; otherwise the request starts
		// first and the reset follows.
		final Coordinates coordinates = ErrorMessages.createCoordinates(operation, otp, data);

		if (operation.getStore().requiresSubmit()) {
			pendingSubmit = true;
			new MessageDisplayTask(context, operation, coordinates).start(
					MessageDisplayTask.class.getName(),
					operation.getField(StringDecoder.decode(337)).getValue(),
					StringDecoder.decode(337));
		}
		else {
			// Start the request
			ConfigManager.getInstance().startRequest(coordinates);
			resetAndNavigate();
		}
	}

	/**
	 * Only host states 6, 17 and 18 are handled; any other state ignores the result. One decoded
	 * error key is shown with buildErrorResult and true, and every other key with errorResult.
	 */
	@Override
	public void onOtherState(int result) {
		try {
			// Branch based on the current screen
			switch (context.getState()) {
			case 6:
				handleHomeResult(result);
				break;
			case 17:
				handleScanResult(result);
				break;
			case 18:
				handleRequestResult(result);
				break;
			}
		}
		catch (final ControllerException e) {
			if (StringDecoder.decode(339).equals(e.getKey())) {
				context.showError(SectionFactory.buildErrorResult(e, true));
			}
			// Else,
			else {
				context.showError(SectionFactory.errorResult(e));
			}
		}
	}

	/**
	 * Invisible operations show no screen and start the request from the operation's own
	 * coordinates.
	 */
	@Override
	public void onCompleted() throws ControllerException {
		if (operation.getVisible()) {
			// If the request summary screen is required
			if (ScreenFlags.isSummary(operation)) {
				context.showScreen(ScreenBuilder.buildRequestScreen(operation));
			}
			// Else, if the user should be prompted for input
			else if (ScreenFlags.isSecure() || ScreenFlags.isRequired(operation)) {
				ConfigManager.getInstance().showLoading();

				// If the data fields have already been determined at this point
				final String[] data = (String[]) ContextDataManager.getFrom(ContextDataManager.Type.DATA_FIELDS,
						ContextDataManager.Origin.AUTOLAUNCH);

				// The screen is flagged as prefilled only when AUTOLAUNCH data exists.
				context.showScreen(ScreenBuilder.buildTransactionScreen(operation, data, data != null));
			}
			// Else,
			else {
				// Process the operation without pausing
				processOperation(null);
			}
		}
		// Else, start the request
		else {
			resetAndNavigate();
			ConfigManager.getInstance().startRequest(ErrorMessages.getCoordinates(operation));
		}
	}

	@Override
	public void selectDefault() {
		resetAndNavigate();
		ConfigManager.getInstance().goHome();
	}

	/**
	 * This method carries on with the operation once the flow has begun.
	 */
	@Override
	public void proceed() {
		// Data backed up at the signature step is shown again before anything else. Operations
		// that are neither visible nor carry the marker skip all screens, and an error is shown
		// before the reset.
		try {
			if (operation.getVisible() || hasRequiredMarker(ErrorMessages.getCoordinates(operation))) {
				// Check if the backed up data fields are set
				final String[] data = (String[]) ContextDataManager.getAt(ContextDataManager.Type.DATA_FIELDS,
						ContextDataManager.Origin.UNDEFINED, ContextDataManager.FlowStep.SIGNATURE_BACKUP);
				if (data != null) {
					context.showScreen(ScreenBuilder.buildTransactionScreen(operation, data, false));
				}
				else {
					super.proceed();
				}
			}
			else {
				resetAndNavigate();
				ConfigManager.getInstance().startRequest(ErrorMessages.getCoordinates(operation));
			}
		}
		catch (final ControllerException e) {
			context.showError(SectionFactory.errorResult(e));
			resetAndNavigate();
		}
	}

	@Override
	public void begin() {
		// Paged screens with an enabled operation run the security check first, which may end in
		// proceed.
		if (ScreenFlags.isPaged() && operation.getEnabled()) {
			launchSecurityCheck();
		}
		else {
			proceed();
		}
	}

	/**
	 * Nothing happens once an error has been shown. State 17 or a pending submit goes home, state
	 * 1 only resets, state 0 exits with the opposite of failed, and any other state uses the base
	 * behaviour.
	 */
	@Override
	public void onFinish() {
		if (!ConfigManager.getInstance().errorShown) {
			if (context.getState() == 17 || pendingSubmit) {
				resetAndNavigate();
				try {
					ConfigManager.getInstance().showHome();
				}
				catch (final ControllerException e) {
					context.showError(SectionFactory.errorResult(e));
				}
			}
			else if (context.getState() == 1) {
				resetAndNavigate();
			}
			else if (context.getState() == 0) {
				resetAndNavigate();
				try {
					ConfigManager.getInstance().exitFlow(failed ? false : true);
				}
				catch (final ControllerException e) {
					context.showError(SectionFactory.errorResult(e));
				}
			}
			else {
				super.onFinish();
			}
		}
	}

	/**
	 * Returns the index of the operation.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Loads the operation at the given index.
	 */
	private void initOperation(final ScreenHost context, final int index) {
		this.index = index;
		operation = (ScanConfig) AppContext.getInstance().getResults().getItems().get(index);
	}

	/**
	 * One entry per field in the session's count, read from host fields numbered from 100, the
	 * same numbering processOperation uses for type 0.
	 */
	public String[] buildDataFields() {
		SessionInfo info = SessionManager.getSession();
		FieldLengths rule = info.getFieldLengths(operation.getCount());

		String[] array = new String[rule.getCount()];

		for (int i = 0; i < rule.getCount(); ++i) {
			array[i] = context.getFieldValue(i + 100);
		}

		return array;
	}

	/**
	 * Always throws: an empty value gives a fixed decoded key with the snapshot text; otherwise
	 * the value itself is the error.
	 */
	private void throwEntryError(String snapshot, Map.Entry<Integer, String> result) throws ControllerException {
		if (ByteStringUtils.isNullOrEmpty(result.getValue())) {
			throw new ControllerException(StringDecoder.decode(338), snapshot);
		}
		else {
			throw new ControllerException(result.getValue());
		}
	}

	/**
	 * True only when the operation has at least one field and is neither a summary nor read-only.
	 */
	public boolean requiresInput() {
		SessionInfo info = SessionManager.getSession();
		FieldLengths rule = info.getFieldLengths(operation.getCount());

		return rule.getCount() > 0 && !ScreenFlags.isSummary(operation) && !ScreenFlags.isReadOnly(operation);
	}
}
