/*
 * Background task that activates a user: performWork builds an activation request, secure or plain
 * depending on ScreenFlags, and sends it through ServiceGateway with the config section of the
 * item selected in the current flow. completeWork then hands the response to the matching helper,
 * reads the activation data and user ID held in context data with server origin, and picks the
 * next screen from them. The key and result fields carry state from performWork to completeWork,
 * so completeWork relies on performWork having run first. The current flow must be a
 * TransactionFlow whose selected item is a Section.
 */
package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.exceptions.FadParseException;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.managers.activation.ActivationHelper;
import com.cyvevex.dp4mobile.common.managers.activation.SecureActivationHelper;
import com.cyvevex.dp4mobile.common.managers.flow.SectionFlow;
import com.cyvevex.dp4mobile.common.managers.flow.TransactionFlow;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.sections.group.Section;
import com.cyvevex.dp4mobile.common.models.sections.group.ConfigSection;
import com.cyvevex.dp4mobile.common.models.sections.group.HeaderSection;
import com.cyvevex.dp4mobile.common.models.screen.ScreenBuilder;
import com.cyvevex.dp4mobile.common.models.screen.ScreenFlags;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import zaltenor.crypto.model.CipherEnvelope;
import app.ui.controller.screen.host.ScreenHost;

import java.util.Hashtable;

public class ActivationTask extends ServiceTask
{
    private String userId;
    private String otp;
    private String keyBlob;
    
    /**
     * Set only in the secure branch of performWork and reused by the secure branch of
     * completeWork; it stays null on the plain path.
     */
    public CipherEnvelope key;
    /**
     * Raw response from ServiceGateway, filled by performWork and consumed by completeWork.
     */
    public Hashtable<String, Object> result;
    
    public ActivationTask(ScreenHost listener, String userId, String otpValue, String keyBlob)
    {
        this.listener = listener;
        this.userId = userId;
        this.otp = otpValue;
        this.keyBlob = keyBlob;
    }

    @Override
    public void performWork() throws ControllerException
    {

        Section section = ((Section) ((TransactionFlow)ConfigManager.getInstance().getCurrentFlow()).selectedItem);
        ConfigSection configSection = section.getConfigSection();

        if (ScreenFlags.isSecureActivation()) 
        {
            // The key made from keyBlob is kept in a field because processing the response needs
            // the same key.
            key = SecureActivationHelper.createKey(keyBlob);
            
            Coordinates coordinates = SecureActivationHelper.buildActivationRequest(userId, otp, key,
                    ConfigManager.getInstance().getDeviceInfo().getDeviceId());
            result = ServiceGateway.instance().request(coordinates, configSection);    
        }
        else
        {
            // The plain path sends keyBlob as is and never creates a key.
            Coordinates coordinates = ActivationHelper.buildActivationRequest(userId,otp,keyBlob);
            result = ServiceGateway.instance().request(coordinates, configSection);
        }
    }

    @Override
    public void completeWork() throws ControllerException
    {
        // The flag is read again here and has to give the same answer as in performWork, since the
        // secure branch needs key to be set.
        if (ScreenFlags.isSecureActivation()) 
        {
            SecureActivationHelper.processActivationResponse(result, userId, key,
                    ConfigManager.getInstance().getDeviceInfo().getDeviceId());
        }
        else
        {
            ActivationHelper.processActivationResponse(result, userId);
        }

        Section section = ((Section) ((TransactionFlow)ConfigManager.getInstance().getCurrentFlow()).selectedItem);
        ConfigSection configSection = section.getConfigSection();

        HeaderSection headerSection = section.getHeaderSection();
        try {
            // Both values are read with server origin, after the response has been processed
            // above.
            String sessionInfoBlob = (String) (ContextDataManager.get(
                    ContextDataManager.Type.FULL_ACTIVATION_DATA, ContextDataManager.Origin.SERVER));
            String userID = (String) (ContextDataManager.get(ContextDataManager.Type.USER_ID,
                    ContextDataManager.Origin.SERVER));
            SessionInfo sessionInfo = new SessionInfo(sessionInfoBlob);
            boolean userNameShown  = ScreenFlags.isUserNameShown();
            // True when userID is null or empty and the next step is enabled in settings.
            boolean hasNextStep = ByteStringUtils.isNullOrEmpty(userID) && AppContext.getInstance().getSettings().isNextStepEnabled();
            // Three outcomes: session data present, user name shown and no next step gives the PIN
            // action screen; no data and no next step moves the flow to the next section; every
            // other combination shows the activation screen. For example, data present with the
            // user name hidden gives the activation screen, and an empty userID with next step
            // enabled always does.
            if (sessionInfo.hasData() && userNameShown && !hasNextStep) {
                listener.displayScreen(ScreenBuilder.buildPinActionScreen(headerSection,
                                userID, sessionInfo.isPinRequired(),sessionInfo.getPinLength()));
            }
            else if (!sessionInfo.hasData() && !hasNextStep) {
                // next section
                ((SectionFlow)ConfigManager.getInstance().getCurrentFlow())
                        .showNextSection();
            }
            else
            {
                listener.displayScreen(ScreenBuilder.buildActivationScreen(section, userID,
                        sessionInfo.isPinRequired(),sessionInfo.getPinLength(), hasNextStep));
            }

        } catch (FadParseException err) {
            // A FadParseException from the try block becomes a ControllerException whose text is
            // the config section's message for err.errorCode.
            throw new ControllerException(
                    ErrorMessages.forReturnCode(configSection, err.errorCode, (byte) 0), err);
        }
    }

}
