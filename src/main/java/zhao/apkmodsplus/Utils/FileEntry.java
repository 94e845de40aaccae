/*
 * Base record for a listed file or directory; toString gives name, so list adapters display it.
 */
package zhao.apkmodsplus.Utils;

public abstract class FileEntry {
	public String name;
	public String path;
	public String date;
	public String sizeUnit = "0B";
	public long lastModified;
	public long size;
	public abstract boolean isDirectory();
	
	@Override
	public String toString() {
		return name;
	}
   
}
