package zhao.apkmodsplus.Utils;

/**
 * Always a leaf, so the comparators order these by name alone.
 */
public class PermissionItem extends FileEntry {

	public PermissionItem() {
		super();
	}


	public String description;
	/** Index in the APK's requestedPermissions, which names the placeholder of an unchecked item. */
	public int position;


	@Override
	public boolean isDirectory() {
		return false;
	}

}
