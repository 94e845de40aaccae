/*
 * Bridges the file picker to KeyManager. Only the picked file is used; entry and operation are
 * ignored.
 */
package zhao.apkmodsplus;

import java.io.File;

import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileOperationListener;

/**
 * Receives the keystore file picked for import and asks for its passwords and alias.
 */
class KeyFileCallback implements FileOperationListener {
	final KeyManager manager;

	KeyFileCallback(KeyManager manager) {
		this.manager = manager;
	}

	@Override
	public void onOperation(FileEntry entry, File file, FileOperation operation) {
		manager.showKeyStoreEditDialog(file);
	}
}
