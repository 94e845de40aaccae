package zhao.apkmodsplus;

import java.io.File;

import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileOperationListener;

class DictOperationListener implements FileOperationListener {
	final DictManager manager;
	DictOperationListener(DictManager manager) {
		this.manager=manager;
}
	/**
	 * Ignores entry and op; every operation starts DictTask importing the file.
	 */
	@Override
	public void onOperation(FileEntry entry,File file,FileOperation op) {
		new DictTask(manager,DictTask.MODE_IMPORT).execute(file);
	}
}
