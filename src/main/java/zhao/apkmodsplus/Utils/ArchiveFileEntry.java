/*
 * A FileEntry that always reports itself as not being a directory.
 */
package zhao.apkmodsplus.Utils;

public class ArchiveFileEntry extends FileEntry {
    @Override
    public boolean isDirectory() {
        return false;
    }
}
