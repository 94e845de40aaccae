package zhao.apkmodsplus;

import android.content.DialogInterface;

import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.LocalFileEntry;

class CompileItemListener implements DialogInterface.OnClickListener {
	final ApkModifier modifier;
	private final LocalFileEntry entry;
	CompileItemListener(ApkModifier modifier, LocalFileEntry entry) {
		this.modifier=modifier;
		this.entry=entry;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	// Item 0 opens the directory at this entry's path and item 1 compiles it to dex; other
	// indexes do nothing.
	switch (which) {
			case 0:
				modifier.openDirectory(entry.path);
				break;
			case 1:
				new ApkOperationTask(modifier, FileOperation.COMPILE_DEX, entry.path).start();
				break;
		}
	}
}
