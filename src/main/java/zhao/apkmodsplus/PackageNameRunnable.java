/*
 * Runs on the UI thread once PackageNameThread has read the package name, and fills the clone
 * dialog's name field with it.
 */
package zhao.apkmodsplus;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Puts the package name into the clone dialog's field, enables it and lets InputValidationWatcher
 * decide about the OK button.
 */
class PackageNameRunnable implements Runnable {
	final PackageNameThread thread;
	private final String packageName;
	private final TextView statusView;
	private final Button okButton;
	private final EditText nameField;

	PackageNameRunnable(PackageNameThread thread, String packageName, TextView statusView, Button okButton, EditText nameField) {
		this.thread = thread;
		this.packageName = packageName;
		this.statusView = statusView;
		this.okButton = okButton;
		this.nameField = nameField;
	}

	@Override
	public void run() {
		// The text is set before the watcher is added, so filling the field does not run
		// validation.
		nameField.setText(packageName);
		nameField.setEnabled(true);
		statusView.setText(R.string.d485);
		// The clone rewrites the manifest's string pool, so the new name may have any length.
		nameField.addTextChangedListener(new InputValidationWatcher(this, packageName.length(), false,
				statusView, okButton, packageName, nameField));
	}
}
