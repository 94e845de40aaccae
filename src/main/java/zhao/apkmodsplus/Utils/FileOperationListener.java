/*
 * Callback that receives one file operation request, made of its entry, file and operation kind.
 */
package zhao.apkmodsplus.Utils;

import java.io.File;

public interface FileOperationListener {
    void onOperation(FileEntry entry, File file, FileOperation operation);
}
