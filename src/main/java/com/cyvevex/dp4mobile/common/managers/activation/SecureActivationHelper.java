package com.cyvevex.dp4mobile.common.managers.activation;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ErrorMessages;
import com.cyvevex.dp4mobile.common.models.protocol.request.Coordinates;
import com.cyvevex.zaltenor.client.exceptions.ZALTENORException;

import java.util.Hashtable;

import zaltenor.crypto.ZaltenorCrypto;
import zaltenor.crypto.model.CipherEnvelope;

/**
 * Activation and signing with a key envelope (ZaltenorCrypto). The request sends the envelope's
 * cyp and iv1 (parameters cyp, iv); the server answers with its public key (pk), the shared-key
 * check (sk), the encrypted result (ev2) and optionally a second block (verdict), which
 * ZaltenorCrypto.decryptResult opens: for an activation the result is the activation data, for a
 * signing the signed record.
 */
public final class SecureActivationHelper {

    private SecureActivationHelper() {
    }

    /** An envelope whose key derives from the key blob (the activation code). */
    public static CipherEnvelope createKey(String keyBlob) throws ControllerException {
        try {
            return ZaltenorCrypto.createSecureEnvelope(keyBlob);
        } catch (ZALTENORException e) {
            throw new ControllerException(ErrorMessages.getMessage(e.getErrorCode()));
        }
    }

    public static Coordinates buildActivationRequest(String userId, String otp, CipherEnvelope key, String deviceId) {
        return ActivationHelper.request("user", userId, "otp", otp, "cyp", key.getCyp(), "iv", key.getIv1(),
                "device", deviceId);
    }

    public static void processActivationResponse(Hashtable<String, Object> response, String userId,
                                                 CipherEnvelope key, String deviceId) throws ControllerException {
        ActivationHelper.store(open(response, key), userId);
    }

    /** The request sends the one-time password of the PIN, not the PIN. */
    public static Coordinates buildSigningRequest(String userId, String pin, CipherEnvelope key) {
        return ActivationHelper.request("user", userId, "otp", ErrorMessages.compose(pin, null), "cyp", key.getCyp(),
                "iv", key.getIv1());
    }

    public static String processSigningResponse(Hashtable<String, Object> response, String userId,
                                                CipherEnvelope key) throws ControllerException {
        return open(response, key);
    }

    private static String open(Hashtable<String, Object> response, CipherEnvelope key) throws ControllerException {
        try {
            return ZaltenorCrypto.decryptResult(key.getYt(), (String) response.get("pk"), key.getCyp(),
                    (String) response.get("sk"), (String) response.get("ev2"), (String) response.get("verdict"),
                    key.getIv2(), key.getIv1()).getOp1();
        } catch (ZALTENORException e) {
            throw new ControllerException(ErrorMessages.getMessage(e.getErrorCode()));
        }
    }
}
