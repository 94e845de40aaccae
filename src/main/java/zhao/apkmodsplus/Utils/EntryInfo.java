package zhao.apkmodsplus.Utils;

import lib.zip.io.ZipItem;

/**
 * A directory is recognised only by a trailing "/" in path.
 */
public class EntryInfo extends FileEntry {

	public EntryInfo() {
		super();
	}

	public ZipItem entry;
    public String method = "";
   
    @Override
    public boolean isDirectory() {
        return path.endsWith("/");
    }
}
