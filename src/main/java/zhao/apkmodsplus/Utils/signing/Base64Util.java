/*
 * Encodes bytes as Base64 text with Bouncy Castle's encoder, writing into an in-memory buffer.
 */
package zhao.apkmodsplus.Utils.signing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.Base64Encoder;

public class Base64Util {

    public static String encode(byte[] bytes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            new Base64Encoder().encode(bytes, 0, bytes.length, baos);
        } catch (IOException ex) {
            // The buffer does not fail in practice, so the encoder's checked exception is rethrown
            // unchecked.
            throw new RuntimeException(ex);
        }

        return new String(baos.toByteArray());
    }
}
