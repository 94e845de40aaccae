/*
 * Turns a file-operation callback into a background ArchiveTask bound to the shared
 * ArchiveManager, picking the task's arguments by operation kind; any operation outside the four
 * handled cases starts nothing.
 */
package zhao.apkmodsplus;

import java.io.File;

import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileOperationListener;

//-------------------------------------------------------------------------------------------------------------
//--  压缩包管理部分
//-------------------------------------------------------------------------------------------------------------
class ArchiveOperationListener implements FileOperationListener
{
	final ArchiveManager manager;
	ArchiveOperationListener(final ArchiveManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onOperation(final FileEntry fileEntry, final File desFile, final FileOperation operation)
	{
		// The single-entry cases pass the entry path and destination as strings,
		// MULTI_UNCOMPRESS_T passes only the destination, and ADD passes the destination File
		// itself, so fileEntry is read only for UNCOMPRESS_T and REPLACE_ENTRY.
		switch (operation)
		{
			case UNCOMPRESS_T:
				new ArchiveTask(manager, FileOperation.UNCOMPRESS_T, fileEntry.path, desFile.toString()).start();
				break;
			case MULTI_UNCOMPRESS_T:
				new ArchiveTask(manager, FileOperation.MULTI_UNCOMPRESS_T, desFile.toString()).start();
				break;
			case REPLACE_ENTRY:
				new ArchiveTask(manager, FileOperation.REPLACE_ENTRY, fileEntry.path, desFile.toString()).start();
				break;
			case ADD:
				new ArchiveTask(manager, FileOperation.ADD, desFile).start();
				break;
		}
	}
}
