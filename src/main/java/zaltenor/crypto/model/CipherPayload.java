package zaltenor.crypto.model;

/**
 * The shared key of a processed reply, and the reply's token encrypted under it with a fresh iv
 * (all hex).
 */
public class CipherPayload {
    private final String key;
    private final String cipherText;
    private final String iv;

    public CipherPayload(String key, String cipherText, String iv) {
        this.key = key;
        this.cipherText = cipherText;
        this.iv = iv;
    }

    public String getKey() {
        return key;
    }

    public String getCipherText() {
        return cipherText;
    }

    public String getIv() {
        return iv;
    }
}
