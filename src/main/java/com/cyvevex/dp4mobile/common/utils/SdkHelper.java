package com.cyvevex.dp4mobile.common.utils;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.CryptoResult;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import lombok.SneakyThrows;

public class SdkHelper {

    /**
     * A nonzero status from result.getStatus() becomes a ControllerException carrying the message for that
     * code. SneakyThrows lets that checked exception escape without a throws clause.
     */
    @SneakyThrows
    public static String invokeSdk(String policy, String data) {
        CryptoResult result = ByteStringUtils.decryptSecret(ByteStringUtils.decodeHex(policy), ByteStringUtils.decodeHex(data));
        if (result.getStatus() != 0) {
            throw new ControllerException(ErrorMessages.getMessage(result.getStatus()));
        }
        return ByteStringUtils.toHex(result.getData());
    }

}
