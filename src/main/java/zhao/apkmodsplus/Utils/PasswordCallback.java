package zhao.apkmodsplus.Utils;

/**
 * Receives the thread and the ZipManager involved.
 */
public interface PasswordCallback {

    void onUncaughtException(Thread thread1, ZipManager zip);
}
