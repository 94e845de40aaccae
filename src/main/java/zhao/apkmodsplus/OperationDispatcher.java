/*
 * Turns a file operation chosen for a local entry into an ApkOperationTask on the ApkModifier,
 * with the target folder passed as a string. Operations not listed fall through the switch and
 * start nothing.
 */
package zhao.apkmodsplus;

import java.io.File;

import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileOperationListener;
import zhao.apkmodsplus.Utils.LocalFileEntry;

class OperationDispatcher implements FileOperationListener{

		final ApkModifier modifier;
		
		OperationDispatcher(ApkModifier modifier)
		{
			this.modifier = modifier;
			
		}
		@Override
		public void onOperation(FileEntry entry,File dir,
				FileOperation operation) {
			
			// The cast runs before the switch, so every entry must be a LocalFileEntry, even for
			// multi-item cases that never read it.
			LocalFileEntry info = (LocalFileEntry) entry;
			switch (operation) {
			case COPY:
				new ApkOperationTask(modifier,FileOperation.COPY,
						info.file, dir.toString()).start();
				break;
			case MULTI_COPY:
				// Multi-item operations pass only the target folder, while COPY and CUT also pass
				// the single file.
				new ApkOperationTask(modifier,FileOperation.MULTI_COPY,
						dir.toString()).start();
				break;
			case MULTI_CUT:
				new ApkOperationTask(modifier,FileOperation.MULTI_CUT,
						dir.toString()).start();
				break;
			case CUT:
				new ApkOperationTask(modifier,FileOperation.CUT,
						info.file, dir.toString()).start();
				break;
			case UNCOMPRESS_T:
				// UNCOMPRESS_T is sent as UNCOMPRESS, with entry.path as the source.
				new ApkOperationTask(modifier,FileOperation.UNCOMPRESS,
						entry.path, dir.toString()).start();
				break;

			}
		}
		
	}
