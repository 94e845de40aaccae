/*
 * A FileEntry backed by a File; file must be set before isDirectory, which asks the file on every
 * call.
 */
package zhao.apkmodsplus.Utils;

import java.io.File;

public class LocalFileEntry extends FileEntry {
    public File file;

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }
}
