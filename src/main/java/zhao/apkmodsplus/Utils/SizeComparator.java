package zhao.apkmodsplus.Utils;

/**
 * Files sort by size, largest first. Equal sizes and directories fall
 * back to name order.
 */
public class SizeComparator extends NameComparator {

	private final boolean reversed;

	public SizeComparator() {
		reversed = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compareEntries(FileEntry entry1, FileEntry entry2) {
		if (entry1.isDirectory() || entry2.isDirectory()) {
			return super.compareEntries(entry1, entry2);
		} else {
			if (entry1.size > entry2.size) {
				return reversed ? 1 : -1;
			} else if (entry1.size < entry2.size) {
				return reversed ? -1 : 1;
			} else {
				return super.compareEntries(entry1, entry2);
			}
		}
	}

}
