/*
 * When the dialog is confirmed, starts an ArchiveTask that moves entries into the archive tree's
 * current path, then clears the manager's menu state.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import zhao.apkmodsplus.Utils.FileOperation;

class ArchiveCutListener implements DialogInterface.OnClickListener {
	final ArchiveManager manager;
	ArchiveCutListener(ArchiveManager manager) {
		this.manager=manager;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	// With no last-checked entry, the multi-cut gets only the destination. Otherwise the target is
	// the current path plus the entry name, with a trailing slash for directories; for example
	// "res/" and "values" give "res/values/".
	if (manager.lastChecked==null) new ArchiveTask(manager, FileOperation.MULTI_CUT, manager.tree.currentPath()).start();
		else new ArchiveTask(manager, FileOperation.CUT, manager.lastChecked.path, manager.tree.currentPath() + manager.lastChecked.name + (manager.lastChecked.isDirectory()?"/":"")).start();
		manager.clearAllMenu();
	}
}
