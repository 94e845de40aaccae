package zhao.apkmodsplus.Utils;

public abstract class FileEntry {
	public String name;
	public String path;
	public String type;
	public String sizeUnit = "0B";
	public long length;
	public long timestamp;
	public abstract boolean isDirectory();
	
	@Override
	public String toString() {
		return name;
	}
   
}
