/*
 * Reads a password from the dialog's text field and gives it to the ZipManager. An empty entry
 * instead interrupts the given thread and shows a long toast.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import zhao.apkmodsplus.Utils.ZipManager;

class PasswordOkListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	private final EditText input;
	private final Thread thread;
	private final ZipManager zip;
	PasswordOkListener(BaseActivity activity, EditText input, Thread thread, ZipManager zip) {
		this.activity=activity;
		this.input=input;
		this.thread=thread;
		this.zip=zip;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String password=input.getText().toString();
			// Returning here means setPassword is never called with an empty string.
			if (password.equals("")) {
				thread.interrupt();
				Toast.makeText(activity, R.string.p315, Toast.LENGTH_LONG).show();
				return;
			}
			zip.setPassword(password);
	}
}
