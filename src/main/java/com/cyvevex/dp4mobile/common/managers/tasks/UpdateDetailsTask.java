/*
 * Sends the user's name, email, phone, address and postal code through the service of the footer
 * section's action, for the sub group selected in the current flow. completeWork pulls a message
 * blob, a checksum blob and a user ID out of the response, parses the message blob and, on a zero
 * return code, passes the record and checksum to the current DetailsFlow. A nonzero return code
 * becomes a ControllerException with the footer section's message for that code. The current flow
 * must be a TransactionFlow with a SubGroup selected and also a DetailsFlow.
 */
package com.cyvevex.dp4mobile.common.managers.tasks;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.managers.ServiceGateway;
import com.cyvevex.dp4mobile.common.managers.flow.DetailsFlow;
import com.cyvevex.dp4mobile.common.managers.flow.TransactionFlow;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.sections.group.FooterSection;
import com.cyvevex.dp4mobile.common.models.sections.group.SubGroup;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;
import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import core.app.auth.otp.MessageParser;
import core.app.auth.otp.result.ParseResult;
import app.ui.controller.screen.host.ScreenHost;
import strings.StringDecoder;

import java.util.Hashtable;

public class UpdateDetailsTask extends ServiceTask
{
    private String name;
    private String email;
    private String phone;
    private String address;
    private String postalCode;
    
    /**
     * Filled by performWork; completeWork checks it for null before each read.
     */
    private Hashtable<String, Object> response;
    
    public UpdateDetailsTask(ScreenHost listener, String name, String email, String phone, String address,
        String postalCode)
    {
        this.listener = listener;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.address = address;
        this.postalCode = postalCode;
    }

    @Override
    public void performWork() throws ControllerException
    {
        SubGroup subGroup = ((SubGroup) ((TransactionFlow)ConfigManager.getInstance().getCurrentFlow()).selectedItem);
        FooterSection footerSection = subGroup.getFooterSection();
        
        // Each field is added under its own decoded parameter name, and the values are passed on
        // as given with no checks here.
        Coordinates coordinates = footerSection.getAction().getService().createRequest();
        
        String nameSKey =StringDecoder.decode(4475);
        TextUtils2.putParam(coordinates, nameSKey, name);
        String emailSKey = StringDecoder.decode(4476);
        TextUtils2.putParam(coordinates, emailSKey, email);
        String phoneSKey = StringDecoder.decode(4477);
        TextUtils2.putParam(coordinates, phoneSKey, phone);
        String addressSKey = StringDecoder.decode(4478);
        TextUtils2.putParam(coordinates, addressSKey, address);
        String postCodeSKey = StringDecoder.decode(4479);
        TextUtils2.putParam(coordinates, postCodeSKey, postalCode);
        
        response = ServiceGateway.instance().request(coordinates, footerSection);
    }

    @Override
    public void completeWork() throws ControllerException
    {
        String pbBlob = null;
        String checkSumBlob = null;
        
        // pbBlob, checkSumBlob and the user ID stay null when there is no response.
        if(response != null)
        {
            pbBlob = (String)response.get(StringDecoder.decode(4480));
        }
        
        if(response != null)
        {
            checkSumBlob = (String)response.get(StringDecoder.decode(4481));
        }
        
        // user ID
        String userID = response != null ? (String)response.get(StringDecoder.decode(4482)) : null;
        // Stored in context data only when the value is not empty. This happens before the return
        // code is checked, so it is kept even if parsing then fails.
        if(!ByteStringUtils.isNullOrEmpty(userID))
        {
            ContextDataManager.put(userID, ContextDataManager.Type.USER_ID, ContextDataManager.Origin.SERVER);
        }

        // Only pbBlob is parsed; checkSumBlob goes untouched to onDetailsUpdated.
        ParseResult parseResult = MessageParser.parse(
                pbBlob);
        if (parseResult.getReturnCode() != 0) 
        {
            SubGroup subGroup = ((SubGroup) ((TransactionFlow)ConfigManager.getInstance().getCurrentFlow()).selectedItem);
            FooterSection footerSection = subGroup.getFooterSection();
            // The last argument here is 1, where the other tasks pass 0.
            throw new ControllerException(ErrorMessages.forReturnCode(
                    footerSection, parseResult.getReturnCode(), (byte)1));
        }

        ((DetailsFlow) ConfigManager.getInstance().getCurrentFlow()).onDetailsUpdated(parseResult.getRecord(),
                checkSumBlob);
    }

}
