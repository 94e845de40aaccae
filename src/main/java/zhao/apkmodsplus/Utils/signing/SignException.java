/*
 * Signing failure type; it can be caught as an IOException.
 */
package zhao.apkmodsplus.Utils.signing;

import java.io.IOException;

public class SignException extends IOException {
    public SignException(String msg) {
        super(msg);
    }
}
