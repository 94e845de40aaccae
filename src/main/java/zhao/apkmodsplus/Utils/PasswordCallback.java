/*
 * Requests a password for zip; a Thread accompanies each request.
 */
package zhao.apkmodsplus.Utils;

public interface PasswordCallback {

    void requestPassword(Thread waitingThread, ZipManager zip);
}
