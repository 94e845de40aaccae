/*
 * Bundles the certificate, private key and algorithm name that ApkSigner passes to CmsSigner for
 * the signature block.
 */
package zhao.apkmodsplus.Utils.signing;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The certificate, private key and signature algorithm CmsSigner signs with.
 */
public class SignatureConfig {
    public final X509Certificate certificate;
    public final PrivateKey privateKey;
    /**
     * This is the same name ApkSigner takes its digest from, such as SHA256withRSA.
     */
    public final String algorithm;

    public SignatureConfig(X509Certificate certificate, PrivateKey privateKey, String algorithm) {
        this.certificate = certificate;
        this.privateKey = privateKey;
        this.algorithm = algorithm;
    }
}
