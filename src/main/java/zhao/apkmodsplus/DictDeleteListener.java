/*
 * Deletes the dictionary entry's file or directory tree when the dialog is confirmed, shows the
 * text of any IOException in a message, and refreshes the manager's list in either case.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;

import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileUtils;

class DictDeleteListener implements DialogInterface.OnClickListener {
	final DictManager manager;
	private final FileEntry entry;
	DictDeleteListener(DictManager manager, FileEntry entry) {
		this.manager=manager;
		this.entry=entry;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			FileUtils.deleteRecursively(new File(entry.path), null);
		} catch (IOException e) {
			BaseActivity.showMessage(manager, e.toString()).show();
		} finally {
			// The refresh sits in finally so that a partly finished delete still shows in the
			// list.
			manager.refresh();
		}
	}
}
