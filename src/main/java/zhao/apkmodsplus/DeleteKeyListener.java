/*
 * Deletes the keystore and the ".obj" file beside it, then relists. The results of delete are not
 * checked, so a missing ".obj" file still leads to the refresh.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import java.io.File;

import zhao.apkmodsplus.Utils.FileEntry;

/**
 * Confirms the key's Delete context-menu item: deletes the keystore and its ".obj" details, then
 * refreshes the list.
 */
class DeleteKeyListener implements DialogInterface.OnClickListener {
	final KeyManager manager;
	private final FileEntry key;

	DeleteKeyListener(KeyManager manager, FileEntry key) {
		this.manager = manager;
		this.key = key;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new File(key.path).delete();
		new File(key.path + ".obj").delete();
		manager.refreshList();
	}
}
