/*
 * Opens a PKCS12 keystore from a stream or a file path and hands back the loaded KeyStore.
 */
package zhao.apkmodsplus.Utils.signing;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Loads a PKCS12 keystore through the Bouncy Castle provider.
 */
public class KeyStoreLoader {

    /**
     * The stream is closed whether loading succeeds or not. A GeneralSecurityException is rethrown
     * as KeyStoreException, while an IOException passes through unchanged.
     */
    public static KeyStore load(InputStream in, char[] password) throws IOException, KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12", CmsSigner.PROVIDER);
        try {
            keyStore.load(in, password);
        } catch (GeneralSecurityException e) {
            throw new KeyStoreException(e);
        } finally {
            in.close();
        }
        return keyStore;
    }

    public static KeyStore loadFromPath(String path, char[] password) throws IOException, KeyStoreException {
        // The file stream is owned and closed by load.
        return load(new FileInputStream(path), password);
    }
}
