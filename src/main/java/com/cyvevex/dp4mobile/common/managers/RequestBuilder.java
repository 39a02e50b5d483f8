package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.dp4mobile.common.models.schema.config.DisplayConfig;
import com.cyvevex.dp4mobile.common.models.transaction.Transaction;
import com.cyvevex.dp4mobile.common.utils.TextUtils2;

import java.util.List;

import strings.StringDecoder;

/**
 * The transaction requests of a display configuration: its primary address fetches the pending
 * transactions for a one-time password, its secondary address answers one transaction (by id,
 * with the response that signs it, or without one to decline it) and gets the list that is left.
 */
public final class RequestBuilder {

    private RequestBuilder() {
    }

    public static Coordinates buildDetailsRequest(DisplayConfig config, String otp) {
        Coordinates request = config.getPrimary().create();
        TextUtils2.putParam(request, "otp", otp);
        return request;
    }

    public static Coordinates buildInitialRequest(DisplayConfig config, String transactionId) {
        Coordinates request = config.getSecondary().create();
        TextUtils2.putParam(request, "id", transactionId);
        return request;
    }

    public static Coordinates buildRequest(DisplayConfig config, String response, String transactionId) {
        Coordinates request = buildInitialRequest(config, transactionId);
        TextUtils2.putParam(request, "response", response);
        return request;
    }

    /**
     * A list that must hold transactions (required) and has none fails with the configuration's
     * error 4375; an empty list is otherwise left to the caller.
     */
    public static void validateList(DisplayConfig config, boolean required, List<Transaction> records)
            throws ControllerException {
        if (required && (records == null || records.isEmpty())) {
            String code = StringDecoder.decode(4375);
            throw new ControllerException(code, AppContext.getInstance().getSettings().lookup(code).getText());
        }
    }
}
