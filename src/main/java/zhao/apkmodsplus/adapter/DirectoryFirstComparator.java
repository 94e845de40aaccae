package zhao.apkmodsplus.adapter;

import android.annotation.SuppressLint;

import java.util.Comparator;

/*
 * Sorts directory paths before other paths, comparing directories case-insensitively.
 */
class DirectoryFirstComparator implements Comparator {
	final PathTree owner;

	DirectoryFirstComparator(PathTree pathTree) {
		owner = pathTree;
	}

	@Override
	public int compare(Object a, Object b) {
		return compareNames((String) a, (String) b);
	}

	@SuppressLint("DefaultLocale")
	public int compareNames(String a, String b) {
		// A directory always precedes a non-directory. Two directories, or two non-directories,
		// compare lower-cased, so "Apps" precedes "data".
		if (owner.isDirPath(a) && !owner.isDirPath(b))
			return -1;
		else if (owner.isDirPath(a) == owner.isDirPath(b))
			return a.toLowerCase().compareTo(b.toLowerCase());
		else
			return 1;
	}
}
