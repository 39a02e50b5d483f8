package com.cyvevex.dp4mobile.common.managers.activation;

import android.net.Uri;

import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.ConfigManager;
import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;

import java.util.Hashtable;

/**
 * The activation exchange with the server: a request to the server's path (ServerConfig) with the
 * user id, the one-time password and the key blob as parameters user, otp and key; the answer
 * carries the activation data (see SessionInfo) under "fad".
 */
public final class ActivationHelper {

    private ActivationHelper() {
    }

    public static Coordinates buildActivationRequest(String userId, String otp, String keyBlob) {
        return request("user", userId, "otp", otp, "key", keyBlob);
    }

    /**
     * Keeps the activation data and the user id for the activation task (origin SERVER); the
     * profile being set up (the current one) takes the activation data.
     */
    public static void processActivationResponse(Hashtable<String, Object> response, String userId) {
        store(response.get("fad"), userId);
    }

    /** A request to the server's activation path with the given name/value pairs. */
    static Coordinates request(String... parameters) {
        StringBuilder address = new StringBuilder("http://" + Coordinates.SERVER + "/"
                + AppContext.getServerConfiguration().getPath());
        for (int i = 0; i < parameters.length; i += 2) {
            address.append(i == 0 ? '?' : '&').append(parameters[i]).append('=').append(Uri.encode(parameters[i + 1]));
        }
        Coordinates request = new Coordinates();
        request.setPrimary(address.toString());
        return request;
    }

    static void store(Object activationData, String userId) {
        ContextDataManager.put(activationData, ContextDataManager.Type.FULL_ACTIVATION_DATA,
                ContextDataManager.Origin.SERVER);
        ContextDataManager.put(userId, ContextDataManager.Type.USER_ID, ContextDataManager.Origin.SERVER);
        SessionManager.getStore().addProfile(ConfigManager.getInstance().getProfile());
    }
}
