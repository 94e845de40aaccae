/*
 * Decodes Base64 text and decrypts it with DES under a key built from a fixed string, returning
 * the plaintext; any failure returns the input unchanged.
 */
package zhao.apkmodsplus.Utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesDecryptor {

    public String decrypt(String data)
    {
        try
        {
            DESKeySpec desKeySpec = new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes());
            SecretKey sk = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
            byte[] rawOutput = Base64.decode(data, Base64.DEFAULT);
            // The bare "DES" name uses the provider's default mode and padding, which must match
            // how the data was encrypted.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, sk);
            byte[] rawPlainText = cipher.doFinal(rawOutput);
            return new String(rawPlainText);
        }
        catch (Exception ill) {}
        return data;
    }
}
