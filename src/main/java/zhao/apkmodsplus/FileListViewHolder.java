/*
 * Holds the views of one row in the string browser list, plus a reference to the owning
 * `StringPool`.
 */
package zhao.apkmodsplus;

import android.widget.ImageView;
import android.widget.TextView;

public class  FileListViewHolder {
	ImageView iconView;
	TextView nameView;
	public TextView groupView;
	TextView configView;
	ImageView checkIcon;
	final StringPool pool;

	public FileListViewHolder(StringPool pool) {
		this.pool=pool;
	}
	ImageView folderIcon;
	ImageView typeIcon;
	ImageView arrowIcon;
}
