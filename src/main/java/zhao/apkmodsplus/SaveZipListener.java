/*
 * Starts a SAVE_ZIP ArchiveTask with no arguments when the dialog button is clicked, writing the
 * archive back to its own path.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import zhao.apkmodsplus.Utils.FileOperation;

class SaveZipListener implements DialogInterface.OnClickListener {

		final ArchiveManager manager;
		SaveZipListener(ArchiveManager manager) {
			this.manager = manager;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			new ArchiveTask(manager, FileOperation.SAVE_ZIP).start();
		}

	
	}
