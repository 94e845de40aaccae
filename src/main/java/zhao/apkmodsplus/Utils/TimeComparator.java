package zhao.apkmodsplus.Utils;

/**
 * Files sort by ascending lastModified, the modification time. Any pair involving a directory
 * uses name order.
 */
public class TimeComparator extends NameComparator {

    @SuppressWarnings("unchecked")
	@Override
    public int compareEntries(FileEntry entry1, FileEntry entry2) {
        if (entry1.isDirectory() || entry2.isDirectory()) {
			return super.compareEntries(entry1, entry2);
		} else {
			return Long.valueOf(entry1.lastModified).compareTo(Long.valueOf(entry2.lastModified));
		}
    }

}
