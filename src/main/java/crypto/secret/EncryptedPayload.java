package crypto.secret;

import protection.StringDecoder;

import java.io.Serializable;
import java.util.Arrays;

public class EncryptedPayload implements Serializable {

    private static final long serialVersionUID = 0L;

    public final byte[] iv;
    public final byte[] data;
    public final boolean string;

    // Registers this class with the decoder at class load.
    static {
        StringDecoder.register(EncryptedPayload.class, 56);
    }

    /**
     * encrypted payload
     * 
     * @param iv - initialization vector
     * @param data - actual payload (of any nature)
     * @param string - does this payload represents string?
     */
    public EncryptedPayload(byte[] iv, byte[] data, boolean string) {
        this.iv = iv;
        this.data = data;
        this.string = string;
    }

    /**
     * erase content of IV and data
     */
    public void clear() {
        // Zeroes both arrays in place. The constructor and getters share these references without
        // copying, so every holder sees zeros afterward. A null array throws NullPointerException.
        Arrays.fill(data, (byte) 0);
        Arrays.fill(iv, (byte) 0);
    }

    /**
     * Returns the live array; changes to it affect this payload.
     */
    public byte[] getData() {
        return data;
    }

    public byte[] getIv() {
        return iv;
    }

    public boolean isString() {
        return string;
    }

}
