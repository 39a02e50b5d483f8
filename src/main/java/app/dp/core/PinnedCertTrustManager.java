/*
 * Accepts a server chain only after three checks in order: a non-empty chain and an authType
 * containing a fixed marker, acceptance by every default platform X509 trust manager, and a byte
 * match between the leaf certificate's encoded public key and one of the pins from the server
 * configuration. Any failure throws CertificateException, which ends the TLS handshake that
 * HttpTransport sets up with this manager.
 */
package app.dp.core;

import android.util.Base64;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.AppContext;

import org.bouncycastle.util.Arrays;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Custom X509TrustManager implementing certificate pinning.
 */
public final class PinnedCertTrustManager implements X509TrustManager {
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        if (chain == null) {
            throw new CertificateException(strings.StringDecoder.decode(4587));
        }
        if (chain.length <= 0) {
            throw new CertificateException(strings.StringDecoder.decode(4586));
        }
        if (authType == null || !authType.contains(strings.StringDecoder.decode(4575))) {
            throw new CertificateException(strings.StringDecoder.decode(4585) + authType);
        }

        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(strings.StringDecoder.decode(4576));
            // A null KeyStore makes the factory use the system default trust store; every manager
            // it returns must accept the chain, and any error there is wrapped as
            // CertificateException.
            tmf.init((KeyStore) null);

            TrustManager[] trustManagers = tmf.getTrustManagers();
            for (TrustManager trustManager : trustManagers) {
                ((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
            }
        } catch (Exception e) {
            throw new CertificateException(e);
        }
        List<String> pins;
        try {
            // Keeps the catch clause legal; the call does not declare this exception
            if (false) {
                throw (ControllerException) null;
            }
            pins = AppContext.getServerConfiguration().getPinnedPublicKeys();
        } catch (ControllerException e) {
            throw new CertificateException(strings.StringDecoder.decode(4584));
        }
        // With no pins configured, no server is accepted, even one the platform trusts.
        if (pins == null || pins.size() == 0) {
            throw new CertificateException(strings.StringDecoder.decode(4583));
        }
        for (String pin : pins) {
            // Each pin is cleaned by a regex replacement, must carry the start and end markers,
            // and has every occurrence of both markers removed before Base64 decoding. One
            // malformed pin rejects the chain at once, even if a later pin would match.
            pin = pin.replaceAll(strings.StringDecoder.decode(4577), strings.StringDecoder.decode(4578));
            if (!pin.startsWith(strings.StringDecoder.decode(4579))
                || !pin.endsWith(strings.StringDecoder.decode(4580))) {
                throw new CertificateException(strings.StringDecoder.decode(4581));
            }
            pin = pin.replace(strings.StringDecoder.decode(4579), strings.StringDecoder.decode(4578));
            pin = pin.replace(strings.StringDecoder.decode(4580), strings.StringDecoder.decode(4578));
            byte[] decoded = Base64.decode(pin.getBytes(), Base64.DEFAULT);
            // Only chain[0], the leaf, is compared; getEncoded gives its X.509-encoded public key,
            // matched byte for byte.
            byte[] publicKeyCandidate = ((RSAPublicKey) chain[0].getPublicKey()).getEncoded();
            if (Arrays.areEqual(decoded, publicKeyCandidate)) {
                return;
            }
        }
        throw new CertificateException(strings.StringDecoder.decode(4582));
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
