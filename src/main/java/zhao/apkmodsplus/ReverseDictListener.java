/*
 * Confirm button of the reverse-dictionary prompt. Its onClick hands the chosen dictionary to a
 * DictTask rather than doing the work itself.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import zhao.apkmodsplus.Utils.FileEntry;

class ReverseDictListener implements DialogInterface.OnClickListener {
	final DictManager manager;
	private final FileEntry entry;
	ReverseDictListener(DictManager manager, FileEntry entry) {
		this.manager=manager;
		this.entry=entry;
	}
	/**
	 * Starts a DictTask that writes the reverse dictionary of the clicked entry.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
 		new DictTask(manager,DictTask.MODE_REVERSE).execute(entry);
	}
}
