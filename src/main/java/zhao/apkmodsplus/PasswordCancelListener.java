/*
 * Interrupts the thread passed in when the dialog button is clicked; nothing else about the dialog
 * or activity changes.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

class PasswordCancelListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	private final Thread thread;
	PasswordCancelListener(BaseActivity activity, Thread thread) {
		this.activity=activity;
		this.thread=thread;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		thread.interrupt();
	}
}
