/*
 * Drives the registration step of a selection flow: onCompleted checks screen flags, reads
 * patterns from the registration template, runs a challenge through ChallengeManager and, when
 * asked, a PIN prompt, then shows a transfer confirmation screen built from the resulting text.
 * Later answers arrive through onOtherState, which uses the shared context state either to handle
 * the confirmation answer or to end the operation. Errors from raiseError carry one fixed key,
 * which is how onCompleted tells them apart from other ControllerExceptions. finishOperation
 * resets navigation before ConfigManager closes the operation, while the FakeException path only
 * resets navigation.
 */
package com.cyvevex.dp4mobile.common.managers.flow;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.ChallengeManager;
import com.cyvevex.dp4mobile.common.managers.PromptController;
import com.cyvevex.dp4mobile.common.managers.ValueGuard;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.models.screen.SectionFactory;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import app.ui.controller.screen.host.ScreenHost;
import strings.StringDecoder;

import java.util.Map;

public class RegistrationOperation extends SelectionFlow {
	public RegistrationOperation(ScreenHost listener) {
		super(listener);
	}
	
	/**
	 * Same effect as finishOperation; reached when the context is in state 24.
	 */
	private void finishWithSuccess()
	{
		finishOperation();
	}
	
	/**
	 * Choosing the default ends the whole operation, the same as answer 0 in state 19.
	 */
	@Override
	public void selectDefault()
	{
		finishOperation();
	}
	
	@Override
	public void onResult(int nAnswer)
	{
	}
	
	@Override
	public void onOtherState(int answer) 
	{
		try
		{	
			// Only states 19 and 24 are acted on; in any other state the answer is ignored.
			switch(context.getState())
			{
			case 19:
				handleAction(answer);
				break;
				
			case 24:
				finishWithSuccess();
				break;
			}
		}
		catch(ControllerException err)
		{
			// A ControllerException from handleAction is shown as a popup instead of reaching the
			// caller.
			context.showPopup(SectionFactory.errorResult(err));
		}
	}

	@Override
	public void onCompleted() throws ControllerException
	{
		String valueKey = StringDecoder.decode(508);
		String errorTitleAlt = StringDecoder.decode(509);
		String errorTitleDefault = StringDecoder.decode(510);
		try
		{
			// Restricted or blocked screens go straight to the start screen before any template or
			// session is read.
			if (ScreenFlags.isRestricted() || ScreenFlags.isBlocked()) {
				context.showScreen(ScreenBuilder.buildStartScreen());
				return;
			}
			
			Element hashTable = AppContext.getInstance().getTemplates().getRegistrationTemplate();
			SessionInfo session = SessionManager.getSession();
			String errorMessage = null;
			
			if (ScreenFlags.isRegistrationEnabled() && !ValueGuard.isBlocked()) {
				// Registration allowed
				String riskInput;
				String pinInput;
				String errorText;
				// Mode 0 reads one pair of pattern keys and the default error title; every other
				// mode value uses the alternate pair and the alternate title.
				if (ScreenFlags.getRegistrationMode() == 0) {
					riskInput = hashTable.getPattern(StringDecoder.decode(511)).getText();
					pinInput = hashTable.getPattern(StringDecoder.decode(512)).getText();
					errorText = hashTable.getError(errorTitleDefault).getText();
				} else {
					riskInput = hashTable.getPattern(StringDecoder.decode(513)).getText();
					pinInput = hashTable.getPattern(StringDecoder.decode(514)).getText();
					errorText = hashTable.getError(errorTitleAlt).getText();
				}
				String extraValue = hashTable.getValue(StringDecoder.decode(515)).getText();

				// True only when reuse is enabled in settings and ChallengeManager already holds a
				// non-empty value for this session's serial number; because of the && order, get
				// is never called when reuse is off.
				boolean isUserNameAvailable = AppContext.getInstance().getSettings().isReuseEnabled()
						&& ChallengeManager.getInstance().get(session.getSerialNumber()) != null
						&& !ChallengeManager.getInstance().get(session.getSerialNumber()).isEmpty();

				// The entry key picks the next step: 1 raises a registration error, 2 throws
				// FakeException, 3 asks for a PIN, and any other key uses the value stored for the
				// serial number.
				Map.Entry<Integer, String> responseFraT = ChallengeManager.getInstance().authenticate(
						riskInput, ScreenFlags.getRegistrationMode(), hashTable.getValue(valueKey).getText(),
						errorText, extraValue, isUserNameAvailable);

				if (responseFraT.getKey() == 1) {
					raiseError(errorText, responseFraT);
				} else if (responseFraT.getKey() == 2) {
					throw new FakeException();
				} else if (responseFraT.getKey() == 3) {
					// The prompt's key is read the same way as authenticate's: 1 and 2 fail, and
					// any other key supplies the message text, so key 0 with value "abc" gives
					// errorMessage "abc".
					Map.Entry<Integer, String> responsePin = PromptController.instance.prompt(pinInput,
							hashTable.getValue(valueKey).getText(),
							hashTable.getValue(StringDecoder.decode(516)).getText());
					if (responsePin.getKey() == 1) {
						raiseError(errorText, responsePin);
					} else if (responsePin.getKey() == 2) {
						throw new FakeException();
					} else {
						errorMessage = responsePin.getValue();
					}
				} else {
					errorMessage = ChallengeManager.getInstance().get(session.getSerialNumber());
				}
			} else {
				// When registration is disabled or ValueGuard is blocked, no challenge runs and
				// the screen text comes from compose with both arguments null.
				errorMessage = ErrorMessages.compose(errorMessage, null);
				context.showScreen(ScreenBuilder.buildTransferConfirmScreen(errorMessage));
				return;
			}

			errorMessage = ErrorMessages.compose(errorMessage, null);
			context.showScreen(ScreenBuilder.buildTransferConfirmScreen(errorMessage));

		} catch (ControllerException  ex) {
			// Only errors raised under the registration error key (raiseError) are shown here
			if (StringDecoder.decode(507).equals(ex.getKey())) {
				context.showPopup(SectionFactory.errorResult(ex));
				resetAndNavigate();
			} else {
				// Any other ControllerException is passed on to the caller of onCompleted.
				throw ex;
			}
		} catch (FakeException ex)
		{
			// FakeException, thrown for key 2 by either step, resets navigation with no popup and
			// without closing the operation.
			resetAndNavigate();
		}
					
	}
	
	private void handleAction(int nAction) throws ControllerException
	{
		String szMsg;

		// Answer 0 ends the operation; any other answer rebuilds the confirmation screen from
		// context fields 2 and 11.
		if (nAction == 0) {

			this.finishOperation();

		} else {

			szMsg = ErrorMessages.compose(context.getFieldValue(2), context.getFieldValue(11));

			context.showScreen(ScreenBuilder.buildTransferConfirmScreen(szMsg));
		}
	}

	private void finishOperation()
	{
		resetAndNavigate();
		ConfigManager.getInstance().closeOperation();
	}
	
	/**
	 * Always throws. The message is either errorTitle or the response text, chosen by ByteStringUtils.isNullOrEmpty.
	 */
	private void raiseError(String errorTitle, Map.Entry<Integer, String> response)
			throws ControllerException {
		boolean isEmptyStr = ByteStringUtils.isNullOrEmpty((String)response.getValue());
		if (isEmptyStr)
			throw new ControllerException(StringDecoder.decode(507), errorTitle);
		else
			throw new ControllerException(StringDecoder.decode(507), (String)response.getValue());
	}
}
