/*
 * Starts a SaveApkTask with no files when the dialog button is clicked, so the save runs off the
 * UI thread.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

class PermissionSaveListener implements DialogInterface.OnClickListener {
	final PermissionManager manager;
	PermissionSaveListener(PermissionManager manager) {
		this.manager=manager;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new SaveApkTask(manager).execute();
	}
}
