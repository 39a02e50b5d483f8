package com.cyvevex.dp4mobile.common.utils;

import com.cyvevex.digipass.sdk.utils.utilities.b_2;
import com.cyvevex.digipass.sdk.utils.utilities.d_2;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import lombok.SneakyThrows;

public class SdkHelper {

    /**
     * A nonzero status from result.b() becomes a ControllerException carrying the message for that
     * code. SneakyThrows lets that checked exception escape without a throws clause.
     */
    @SneakyThrows
    public static String invokeSdk(String policy, String data) {
        d_2 result = b_2.k(b_2.o(policy), b_2.o(data));
        if (result.b() != 0) {
            throw new ControllerException(ErrorMessages.getMessage(result.b()));
        }
        return b_2.e(result.a());
    }

}
