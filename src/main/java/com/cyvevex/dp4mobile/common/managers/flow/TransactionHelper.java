/*
 * Static helpers shared by the transaction screens: one turns an auth record into a display
 * message, and the other runs the PIN step before building a TransactionResult. readResponse uses
 * resolveValue to choose between the record's body and a text from ErrorMessages, then maps parser
 * failures to a ControllerException with configured text. processTransaction follows the same key
 * rules for ChallengeManager.authenticate as the controller's verifyPin and showOtpPrompt.
 */
package com.cyvevex.dp4mobile.common.managers.flow;

import com.cyvevex.digipass.sdk.utils.utilities.codec.AuthRecordData;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FakeException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ChallengeManager;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.PromptController;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.managers.ValueGuard;
import com.cyvevex.dp4mobile.common.models.content.element.Element;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.Map;

import dp.core.message.api.MessageParser;
import sdk.core.display.detail.DisplayDetail;
import sdk.core.token.data.model.TransactionResult;
import lombok.SneakyThrows;

public class TransactionHelper {

    // =========================================================================
    // ==[ API methods ]========================================================
    // =========================================================================

    public static DisplayDetail readResponse(AuthRecordData payload, Element session) throws ControllerException {
        String value = resolveValue(payload, session);

        try {
            return MessageParser.parse(value);
        } catch (SecureMessagingSDKException e) {
            String key;
            // The key is assigned inside the argument list, so the same key is passed on and used
            // for the lookup.
            throw new ControllerException(key = fylsn.d_2.a(725), session.find(key).getValue());
        }
    }

    /**
     * With payload.extraFlag set, the text comes from ErrorMessages; otherwise payload.body is used as it is.
     */
    public static String resolveValue(AuthRecordData payload, Element session) throws ControllerException {
        return payload.extraFlag
               ? ErrorMessages.getMessage(payload, session)
               : payload.body;
    }

    @SneakyThrows
    public static TransactionResult processTransaction(String value, Element labels, AuthRecordData record, int index, boolean visible) {
        if (ScreenFlags.isPinRequired() && !ValueGuard.isBlocked()) {
            SessionInfo info = SessionManager.getSession();
            String pinLabel;
            String remoteLabel;
            String errorMessage;
            if (ScreenFlags.getPinMode() == 0) {
                pinLabel = labels.get(fylsn.d_2.a(726)).getValue();
                remoteLabel = labels.get(fylsn.d_2.a(727)).getValue();
                errorMessage = labels.find(fylsn.d_2.a(728)).getValue();
            } else {
                pinLabel = labels.get(fylsn.d_2.a(729)).getValue();
                remoteLabel = labels.get(fylsn.d_2.a(730)).getValue();
                errorMessage = labels.find(fylsn.d_2.a(731)).getValue();
            }
            String extraConfig = labels.lookup(fylsn.d_2.a(732)).getValue();
            // The negated form gives the same result as verifyPin in the controller: true only
            // when the settings are enabled and a non-empty value is stored for the serial number.
            boolean hasChallenge = !AppContext.getInstance().getSettings().isEnabled() || ChallengeManager.getInstance().get(info.getSerialNumber()) == null || ChallengeManager.getInstance().get(info.getSerialNumber()).isEmpty()
                                   ? false
                                   : true;
            ChallengeManager challengeManager = ChallengeManager.getInstance();
            int pinMode = ScreenFlags.getPinMode();
            // The entry read under configKey is given to authenticate and, on key 3, to the prompt
            // as well.
            String configKey = fylsn.d_2.a(733);
            Map.Entry<Integer, String> result = challengeManager.authenticate(pinLabel, pinMode, labels.lookup(configKey).getValue(), errorMessage, extraConfig, hasChallenge);
            if (result.getKey().intValue() == 1) {
                // throwDialogError always throws; its TransactionResult return type only lets the
                // call be written as a return.
                return TransactionHelper.throwDialogError(errorMessage, result);
            }
            if (result.getKey().intValue() == 2) {
                throw new FakeException();
            }
            if (result.getKey().intValue() == 3) {
                Map.Entry<Integer, String> remoteResult = PromptController.instance.prompt(remoteLabel, labels.lookup(configKey).getValue(), labels.lookup(fylsn.d_2.a(734)).getValue());
                if (remoteResult.getKey().intValue() == 1) {
                    return TransactionHelper.throwDialogError(errorMessage, remoteResult);
                }
                if (remoteResult.getKey().intValue() == 2) {
                    throw new FakeException();
                }
                value = remoteResult.getValue();
            } else {
                value = ChallengeManager.getInstance().get(info.getSerialNumber());
                ValueGuard.check(value);
            }
        }
        // The value that reaches buildResult may still be null if none of the paths above supplied
        // one.
        return ErrorMessages.buildResult(value, record, index, labels, visible);
    }

    // Always throws: uses the entry's message, or the fallback when it is empty.
    private static TransactionResult throwDialogError(String fallbackMessage, Map.Entry<Integer, String> result) throws ControllerException {
        if (ByteStringUtils.isNullOrEmpty(result.getValue())) {
            throw new ControllerException(fallbackMessage);
        } else {
            throw new ControllerException(result.getValue());
        }
    }
}
