package zhao.apkmodsplus.Utils;

/**
 * Always a leaf, so the comparators order these by name alone.
 */
public class PermissionItem extends FileEntry {

	public PermissionItem() {
		super();
	}


	public String description;


	@Override
	public boolean isDirectory() {
		return false;
	}

}
