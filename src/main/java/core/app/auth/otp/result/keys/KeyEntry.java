package core.app.auth.otp.result.keys;

/**
 * One key of a token instance (SessionInfo.getKey(index)). A secured key is one the server marked
 * for protected use only.
 */
public class KeyEntry {
    private final byte[] secret;
    private final boolean secured;

    public KeyEntry(byte[] secret, boolean secured) {
        this.secret = secret;
        this.secured = secured;
    }

    public byte[] getSecret() {
        return secret;
    }

    public boolean isSecured() {
        return secured;
    }
}
