/*
 * Starts an ApkOperationTask that deletes local files when the dialog is confirmed.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.LocalFileEntry;

class DeleteListener implements DialogInterface.OnClickListener {
	final ApkModifier modifier;
	private final LocalFileEntry entry;
	DeleteListener(ApkModifier modifier, LocalFileEntry entry) {
		this.modifier=modifier;
		this.entry=entry;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ApkOperationTask task;
		// In select mode with other than exactly one entry selected, the multi-delete handles the
		// selection; otherwise only entry's file is deleted.
		if (modifier.selectMode && modifier.selectedCount != 1)
			task = new ApkOperationTask(modifier, FileOperation.MULTI_DELETE);
		else
			task = new ApkOperationTask(modifier, FileOperation.DELETE, entry.file);
		task.start();
	}
}
