package zhao.apkmodsplus;

import android.content.DialogInterface;

class PasswordOkListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	private final Thread thread;
	PasswordOkListener(BaseActivity activity, Thread thread) {
		this.activity=activity;
		this.thread=thread;
	}
	/**
	 * Only interrupts the thread; no password is read here.
	 */
	@Override
	public void onClick(DialogInterface p1, int p2) {
		thread.interrupt();
	}
}
