package zhao.apkmodsplus;

import android.content.DialogInterface;

import java.io.File;

import zhao.apkmodsplus.Utils.FileEntry;

/**
 * Confirms the key's context-menu item a82: deletes the keystore and its ".obj" details, then
 * refreshes the list.
 */
class SaveKeyListener implements DialogInterface.OnClickListener {
	final KeyManager manager;
	private final FileEntry key;

	SaveKeyListener(KeyManager manager, FileEntry key) {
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
