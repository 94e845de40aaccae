/*
 * Signs the given bytes with the key, certificate and algorithm held in a SignatureConfig, using
 * Bouncy Castle, and embeds that single certificate in the output.
 */
package zhao.apkmodsplus.Utils.signing;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Builds a DER encoded CMS signed data block
 */
public class CmsSigner {
    /**
     * One provider instance is shared by every sign call and passed to the builders directly
     * rather than looked up by name.
     */
    static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    public static byte[] sign(SignatureConfig config, byte[] content) {
        try {
            List certList = new ArrayList<>();
            org.bouncycastle.cms.CMSProcessableByteArray data = new org.bouncycastle.cms.CMSProcessableByteArray(content);
            certList.add(config.certificate);
            org.bouncycastle.cert.jcajce.JcaCertStore certs = new org.bouncycastle.cert.jcajce.JcaCertStore(certList);
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

            // 构建签名方
            org.bouncycastle.operator.ContentSigner contentSigner = new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder(config.algorithm).setProvider(PROVIDER).build(config.privateKey);
            // Both builders use the Bouncy Castle provider instance PROVIDER.
            org.bouncycastle.operator.DigestCalculatorProvider digestProvider = new org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder().setProvider(PROVIDER).build();

            // 构建SignerInfo的参数生成器
            org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder jcaSignerInfoGeneratorBuilder = new org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder(digestProvider);
            // A direct signature carries no signed attributes, so the signature is computed over
            // the content itself.
            jcaSignerInfoGeneratorBuilder.setDirectSignature(true);

            generator.addSignerInfoGenerator(jcaSignerInfoGeneratorBuilder.build(contentSigner, config.certificate));
            generator.addCertificates(certs);
            // Passing false leaves the content out of the structure, so the result is a detached
            // signature and the content must be kept alongside it.
            return generator.generate(data, false).toASN1Structure().getEncoded("DER");
        } catch (Exception e) {
            // Every failure, including an unknown algorithm name or a bad key, is rethrown
            // unchecked with its original message.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
