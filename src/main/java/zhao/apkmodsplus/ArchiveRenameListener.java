/*
 * Renames an archive entry from the dialog's text field by starting an ArchiveTask with the old
 * path and a new path in the current directory.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.EditText;

import zhao.apkmodsplus.Utils.EntryInfo;
import zhao.apkmodsplus.Utils.FileOperation;

class ArchiveRenameListener implements DialogInterface.OnClickListener {
	final ArchiveManager manager;
	private final EditText input;
	private final EntryInfo item;
	ArchiveRenameListener(ArchiveManager manager, EditText input, EntryInfo item) {
		this.manager=manager;
		this.input=input;
		this.item=item;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String newName=input.getText().toString();
		// An empty name, or one equal to the current name, starts no task and shows a message
		// instead.
		if (!newName.equals(item.name)&&!newName.equals("")) {
			// Directories get a trailing slash; for example the new name "lib" under current path
			// "a/" gives "a/lib/".
			new ArchiveTask(manager, FileOperation.RENAME_INZIP, item.path, manager.tree.currentPath() + newName + (item.isDirectory()?"/":"")).start();
		}
		else {
			ArchiveManager.showMessage(manager, manager.getString(R.string.i317)).show();
		}
	}
}
