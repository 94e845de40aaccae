/*
 * Loads a private key and its certificate from a keystore and hands them to ApkSigner to sign
 * inApk into outApk. sign takes its key details from KeyManager and reports a loading failure as a
 * message on the context instead of throwing. signWithKeystore opens either the keystore bundled
 * as a class resource or one at a file path, then reads the alias entry with the two passwords.
 */
package zhao.apkmodsplus.Utils.signing;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import zhao.apkmodsplus.ApkModifier;
import zhao.apkmodsplus.KeyManager;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.KeyInfo;
import zhao.apkmodsplus.Utils.ProgressListener;

/**
 * Used to locate the private key and certificate in a keystore
 */
public class KeySigner {

    /**
     * Signs with the first entry returned by KeyManager.loadKeyStores(), always using SHA1withRSA.
     */
    public static void sign(String outApk, String inApk, Context context, ProgressListener progressListener) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyInfo info;
        try {
            // An empty store list makes get(0) throw, and that is caught here like any other
            // loading error.
            info = KeyManager.loadKeyInfo((FileEntry) KeyManager.loadKeyStores().get(0));
        } catch (Exception e) {
            ApkModifier.showMessage(context, e.toString()).show();
            // When the key details cannot be loaded, nothing is signed and no output file is
            // written.
            return;
        }

        signWithKeystore(info.path, info.storePw.toCharArray(), info.aliasName, info.aliasPw.toCharArray(),  "SHA1withRSA", inApk,  outApk, context, progressListener);
    }

    public static void signWithKeystore(String keyStorePath, char[] keyStorePassword, String keyAlias, char[] entryPassword, String algorithm, String inApk,  String outApk, Context context, ProgressListener progressListener) throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        KeyStore keyStore;
        // The path value "inside" selects the keystore bundled with the app instead of a file.
        if (keyStorePath.equals("inside")) {
            InputStream stream = context.getClass().getResource("/keys/testkey.keystore").openStream();
            keyStore= KeyStoreLoader.load(
                    stream,
                    keyStorePassword
            );
        } else {
            keyStore = KeyStoreLoader.loadFromPath(
                    keyStorePath,
                    keyStorePassword
            );
        }

        // KeyStore returns null for an alias it does not hold, and the cast expects the entry's
        // certificate to be X.509.
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate(keyAlias);
        PrivateKey key = (PrivateKey) keyStore.getKey(keyAlias, entryPassword);

        // The algorithm string is passed through unchanged, so it must be a name the signer
        // accepts, such as the "SHA1withRSA" used by sign.
        ApkSigner.sign(certificate, key, algorithm,  inApk,  outApk, context, progressListener);
    }
}
