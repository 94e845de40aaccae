/*
 * Starts an ArchiveTask that deletes from the archive when the dialog is confirmed.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import zhao.apkmodsplus.Utils.EntryInfo;
import zhao.apkmodsplus.Utils.FileOperation;

class ArchiveDeleteListener implements DialogInterface.OnClickListener {
	final ArchiveManager manager;
	private final EntryInfo item;
	ArchiveDeleteListener(ArchiveManager manager, EntryInfo item) {
		this.manager=manager;
		this.item=item;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	// In select mode with zero or several entries selected, the multi-delete works on the
	// selection. With exactly one selected, or outside select mode, only item's path is deleted.
	if (manager.selectMode && manager.selectedCount != 1)
			new ArchiveTask(manager, FileOperation.MULTI_DELETE).start();
		else
			new ArchiveTask(manager, FileOperation.DELETE, item.path).start();
	}
}
