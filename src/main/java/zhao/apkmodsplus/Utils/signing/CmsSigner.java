package zhao.apkmodsplus.Utils.signing;

import java.util.ArrayList;
import java.util.List;

import org.spongycastle.o0.o0o;

/**
 * Builds a DER encoded CMS signed data block
 */
public class CmsSigner {

    /**
     * Returns a DER encoded block with one signer whose certificate is also the only certificate
     * carried. Every failure is rethrown unchecked.
     */
    public static byte[] sign(SignatureConfig config, byte[] expectedLength) {
        try {
            List certList = new ArrayList<>();
            org.spongycastle.o0.oO c = new org.spongycastle.o0.oO(expectedLength);
            // The same certificate goes into the carried certificate list and, below, into the
            // signer info.
            certList.add(config.certificate);
            org.spongycastle.O.o.o_2 certs = new org.spongycastle.O.o.o_2(certList);
            o0o generator = new o0o();

            // 构建签名方
            org.spongycastle.O0.o_2 contentSignerBuilder = new org.spongycastle.O0.o.o_2(config.privateKey).o("SC").o(config.algorithm);
            // Both builders name the provider registered as "SC", so it must be installed before
            // signing.
            org.spongycastle.O0._0O contentSigner = new org.spongycastle.O0.o.oo().o("SC").o();

            // 构建SignerInfo的参数生成器
            org.spongycastle.o0.o.o_2 jcaSignerInfoGeneratorBuilder = new org.spongycastle.o0.o.o_2(contentSigner);
            jcaSignerInfoGeneratorBuilder.o(true);

            generator.o(jcaSignerInfoGeneratorBuilder.o(contentSignerBuilder, config.certificate));
            generator.o(certs);
            return generator.o(c, false).o().o("DER");
        } catch (Exception e) {
            // Checked and unchecked failures alike surface as RuntimeException, keeping the
            // original as cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
