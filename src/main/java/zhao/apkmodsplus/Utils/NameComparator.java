/*
 * Sorts FileEntry lists for display.
 */
package zhao.apkmodsplus.Utils;

import java.util.Comparator;

/**
 * Raw comparator over FileEntry. Directories come before files, and each group is ordered by name
 * ignoring case.
 */
@SuppressWarnings("unchecked")
public class NameComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		// Any argument that is not a FileEntry fails the cast with ClassCastException.
		return compareEntries((FileEntry) lhs, (FileEntry) rhs);
	}

	
	public int compareEntries(FileEntry entry1, FileEntry entry2) {
		// For a mixed pair the directory sorts first, so folder "res" comes before file "a.txt"
		// despite the names.
		if (entry1.isDirectory() || entry2.isDirectory()) {
			if (entry1.isDirectory() == entry2.isDirectory()) {
				return (entry1.name.compareToIgnoreCase(entry2.name));
			} else {
				return entry1.isDirectory() ? -1 : 1;
			}
		} 
		// Two files compare by name alone.
		return entry1.name.compareToIgnoreCase(entry2.name);
	}

}
