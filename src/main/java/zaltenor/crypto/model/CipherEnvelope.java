package zaltenor.crypto.model;

/**
 * The activation envelope built by {@code ZaltenorCrypto.createEnvelope}: the code-derived key (yt),
 * the sealed public key and nonce (cyp), the private key (sk), the envelope iv (iv1) and the nonce
 * (iv2), all hex. cyp and iv1 go to the server; the others stay with the caller.
 */
public class CipherEnvelope {
    private final String yt;
    private final String cyp;
    private final String sk;
    private final String iv1;
    private final String iv2;

    public CipherEnvelope(String yt, String cyp, String sk, String iv1, String iv2) {
        this.yt = yt;
        this.cyp = cyp;
        this.sk = sk;
        this.iv1 = iv1;
        this.iv2 = iv2;
    }

    public String getYt() {
        return yt;
    }

    public String getCyp() {
        return cyp;
    }

    public String getIv1() {
        return iv1;
    }

    public String getIv2() {
        return iv2;
    }
}
