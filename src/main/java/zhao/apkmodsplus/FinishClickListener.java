/*
 * Closes the archive screen by finishing its ArchiveManager when the dialog button is pressed.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {

		final ArchiveManager manager;
		
		FinishClickListener(ArchiveManager manager) {
			this.manager = manager;

		}
		@Override
		public void onClick(DialogInterface dialog, int which) {	
		manager.finish();	
		}
	}
