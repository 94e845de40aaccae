/*
 * Generates a key pair and wraps its public key in a self-signed X.509 v3 certificate. It stores
 * the key and certificate under one alias in a new PKCS12 file. The subject name comes from
 * KeyParams, and CmsSigner.PROVIDER serves for both the certificate and the store. An existing
 * file at the path is overwritten.
 */
package zhao.apkmodsplus.Utils.signing;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * Creates a PKCS12 keystore (the format KeyStoreLoader reads) holding one private key and its
 * self-signed certificate.
 */
public class KeyStoreHelper {
    /**
     * Uses the same order as KeyParams.values, so index i of one pairs with index i of the other.
     */
    private static final ASN1ObjectIdentifier[] NAMES = {BCStyle.CN, BCStyle.OU, BCStyle.O, BCStyle.L, BCStyle.C};

    /**
     * keyAlgorithm is e.g. "RSA"; the certificate is signed with SHA256 and that algorithm and is
     * valid for validityYears from now.
     */
    public static void createKeyStore(String path, char[] storePw, String alias, char[] aliasPw, String keyAlgorithm, int keySize, int validityYears, KeyParams dn) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(keyAlgorithm);
        generator.initialize(keySize);
        KeyPair pair = generator.generateKeyPair();
        X500NameBuilder nameBuilder = new X500NameBuilder(BCStyle.INSTANCE);
        for (int i = 0; i < NAMES.length; i++) {
            // Empty parts are left out of the name, and a null part throws NullPointerException
            // here.
            if (dn.values[i].length() > 0) {
                nameBuilder.addRDN(NAMES[i], dn.values[i]);
            }
        }
        X500Name name = nameBuilder.build();
        long now = System.currentTimeMillis();
        // The 365L makes the product a long, so it cannot overflow int. Leap days are ignored, so
        // 10 years is exactly 3650 days.
        Date notAfter = new Date(now + validityYears * 365L * 24 * 3600 * 1000);
        // Issuer and subject are the same name, which makes the certificate self-signed. The
        // serial number is the creation time in milliseconds.
        JcaX509v3CertificateBuilder certBuilder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now), notAfter, name, pair.getPublic());
        Certificate cert = new JcaX509CertificateConverter().setProvider(CmsSigner.PROVIDER)
                .getCertificate(certBuilder.build(new JcaContentSignerBuilder("SHA256with" + keyAlgorithm).setProvider(CmsSigner.PROVIDER).build(pair.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12", CmsSigner.PROVIDER);
        // Loading with a null stream gives an empty store to fill.
        keyStore.load(null, storePw);
        // aliasPw protects the key entry and storePw protects the file as a whole. The chain is
        // the single certificate.
        keyStore.setKeyEntry(alias, pair.getPrivate(), aliasPw, new Certificate[]{cert});
        OutputStream out = new FileOutputStream(path);
        try {
            keyStore.store(out, storePw);
        } finally {
            out.close();
        }
    }
}
