package zhao.apkmodsplus.Utils;

import O.o.o.OO;

/**
 * A directory is recognised only by a trailing "/" in type.
 */
public class EntryInfo extends FileEntry {

	public EntryInfo() {
		super();
	}

	public OO entry;
    public String method = "";
   
    @Override
    public boolean isDirectory() {
        return type.endsWith("/");
    }
}
