package zhao.apkmodsplus;

import android.content.DialogInterface;

import zhao.apkmodsplus.Utils.FileEntry;

class DictFileListener implements DialogInterface.OnClickListener {
	final DictManager manager;
	private final FileEntry entry;
	DictFileListener(DictManager manager, FileEntry entry) {
		this.manager=manager;
		this.entry=entry;
	}
	/**
	 * Starts a DictTask in mode 2 with the clicked entry.
	 */
	@Override
	public void onClick(DialogInterface p1, int p2) {
 		new DictTask(manager,2).execute(entry);
	}
}
