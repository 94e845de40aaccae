/*
 * Ends the whole process with status -1 as soon as the dialog is dismissed, whatever way it was
 * closed.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

class ExitOnDismissListener implements DialogInterface.OnDismissListener {
	final BaseActivity activity;
	ExitOnDismissListener(BaseActivity activity) {
		this.activity=activity;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		System.exit(-1);
	}
}
