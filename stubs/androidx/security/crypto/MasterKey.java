// Stand-in for androidx.security.crypto.MasterKey (androidx security-crypto, an AAR not served by
// Maven Central): the called members only. build() finds or makes the AES-256 GCM key in the
// Android KeyStore, as the library does.
package androidx.security.crypto;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

public final class MasterKey {

    static final String DEFAULT_MASTER_KEY_ALIAS = "_androidx_security_master_key_";
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";

    public enum KeyScheme {
        AES256_GCM
    }

    private final String keyAlias;

    MasterKey(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public static final class Builder {
        private final String keyAlias;
        private KeyScheme keyScheme;
        private boolean authenticationRequired;

        public Builder(Context context) {
            this.keyAlias = DEFAULT_MASTER_KEY_ALIAS;
        }

        public Builder setKeyScheme(KeyScheme keyScheme) {
            this.keyScheme = keyScheme;
            return this;
        }

        /**
         * Only the flag reaches the key spec here. With authentication required, the library also
         * sets a validity duration, five minutes by default.
         */
        public Builder setUserAuthenticationRequired(boolean authenticationRequired) {
            this.authenticationRequired = authenticationRequired;
            return this;
        }

        public MasterKey build() throws GeneralSecurityException, IOException {
            if (keyScheme != KeyScheme.AES256_GCM) {
                throw new IllegalArgumentException("build() called before setKeyScheme");
            }
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(keyAlias)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE);
                generator.init(new KeyGenParameterSpec.Builder(keyAlias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(256)
                        .setUserAuthenticationRequired(authenticationRequired)
                        .build());
                generator.generateKey();
            }
            return new MasterKey(keyAlias);
        }
    }
}
