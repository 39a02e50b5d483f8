package zaltenor.crypto.model;

/**
 * The decrypted blocks of a server reply (op2 null when the reply has none), with the token
 * encrypted under the shared key and its iv (hex).
 */
public class DecryptResult {
    private final String op1;
    private final String op2;
    private final String cipherText;
    private final String iv;

    public DecryptResult(String op1, String op2, String cipherText, String iv) {
        this.op1 = op1;
        this.op2 = op2;
        this.cipherText = cipherText;
        this.iv = iv;
    }

    public String getOp1() {
        return op1;
    }

    public String getOp2() {
        return op2;
    }

    public String getCipherText() {
        return cipherText;
    }

    public String getIv() {
        return iv;
    }
}
