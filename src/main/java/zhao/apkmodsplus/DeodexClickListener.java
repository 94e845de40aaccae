/*
 * Starts a DEODEX task for the chosen file when the dialog button is clicked.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.LocalFileEntry;

class DeodexClickListener implements DialogInterface.OnClickListener {
	final ApkModifier manager;
	private final LocalFileEntry info;

	DeodexClickListener(ApkModifier manager, LocalFileEntry file) {
		this.manager = manager;
		this.info = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The output swaps the last extension for .dex, so app.odex becomes app.dex; lastIndexOf
		// scans the whole path, so a dot only in a folder name cuts there.
		new ApkOperationTask(manager, FileOperation.DEODEX,
				info.path, info.path.substring(0,
						info.path.lastIndexOf("."))
						+ ".dex").start();
	}
}
