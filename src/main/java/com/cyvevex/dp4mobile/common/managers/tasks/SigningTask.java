/*
 * Background task that signs with a key built from keyData: performWork sends a signing request
 * carrying the user ID and PIN through the detail section of the selected sub group. completeWork
 * passes the response through processSigningResponse and parses the resulting text with
 * MessageParser. A nonzero return code becomes a ControllerException; otherwise a non-empty user
 * ID from the response is stored as server context data and the record goes to the current
 * DetailsFlow. The current flow must be both a TransactionFlow with a SubGroup selected and a
 * DetailsFlow.
 */
package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.managers.activation.SecureActivationHelper;
import com.cyvevex.dp4mobile.common.managers.flow.DetailsFlow;
import com.cyvevex.dp4mobile.common.managers.flow.TransactionFlow;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.sections.group.DetailSection;
import com.cyvevex.dp4mobile.common.models.sections.group.SubGroup;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import zaltenor.crypto.model.CipherEnvelope;
import core.app.auth.otp.MessageParser;
import core.app.auth.otp.result.ParseResult;
import app.ui.controller.screen.host.ScreenHost;
import strings.StringDecoder;

import java.util.Hashtable;

public class SigningTask extends ServiceTask
{
    private String userId;
    private String pin;
    private String keyData;
    private String cipherText;
    
    /**
     * Created in performWork and needed again in completeWork to process the response.
     */
    public CipherEnvelope keyInfo;
    public Hashtable<String, Object> response;
    
    public SigningTask(ScreenHost listener, String userId, String pin, String keyData)
    {
        this.listener = listener;
        this.userId = userId;
        this.pin = pin;
        this.keyData = keyData;
    }

    @Override
    public void performWork() throws ControllerException
    {
        SubGroup subGroup = ((SubGroup) ((TransactionFlow) ConfigManager.getInstance().getCurrentFlow()).selectedItem);
        DetailSection detailSection = subGroup.getDetailSection();
        
        keyInfo = SecureActivationHelper.createKey(keyData);
        
        Coordinates coordinates = SecureActivationHelper.buildSigningRequest(userId, pin, keyInfo);
        response = ServiceGateway.instance().request(coordinates, detailSection);
    }

    @Override
    public void completeWork() throws ControllerException
    {
        // Uses keyInfo from performWork, so this must run after it.
        cipherText = SecureActivationHelper.processSigningResponse(response,userId, keyInfo);
        ParseResult resultData = MessageParser.parse(cipherText);
        
        // Validate the return code
        if (resultData.getReturnCode() != 0) 
        {
            // The sub group is looked up again to get the section whose return-code messages
            // supply the error text.
            SubGroup subGroup = ((SubGroup) ((TransactionFlow) ConfigManager.getInstance().getCurrentFlow()).selectedItem);
            DetailSection detailSection = subGroup.getDetailSection();
            throw new ControllerException(ErrorMessages.forReturnCode(detailSection, resultData.getReturnCode(),
                    (byte)0));
        }
        
        // user ID
        String userID = (String)response.get(StringDecoder.decode(4463));
        // Stored only after the return code check passes, so a nonzero return code never stores
        // the user ID here.
        if(!ByteStringUtils.isNullOrEmpty(userID))
        {
            ContextDataManager.put(userID, ContextDataManager.Type.USER_ID, ContextDataManager.Origin.SERVER);
        }
        ((DetailsFlow) ConfigManager.getInstance().getCurrentFlow()).onSigned(resultData.getRecord());
    }
}
