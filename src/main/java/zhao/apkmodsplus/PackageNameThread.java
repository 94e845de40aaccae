/*
 * Reads the package name of an APK on a worker thread for the clone dialog. It then passes the
 * result to the UI thread, which is the only thread that may touch the dialog's views.
 */
package zhao.apkmodsplus;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import zhao.apkmodsplus.Utils.LocalFileEntry;
import zhao.apkmodsplus.Utils.PackageHelper;

/**
 * Reads the APK's package name off the UI thread for the clone dialog, then hands it to
 * PackageNameRunnable on the UI thread.
 */
class PackageNameThread extends Thread {
	final ApkModifier modifier;
	private final LocalFileEntry entry;
	private final TextView statusView;
	private final Button okButton;
	private final EditText nameField;

	PackageNameThread(ApkModifier modifier, LocalFileEntry entry, TextView statusView, Button okButton, EditText nameField) {
		this.modifier = modifier;
		this.entry = entry;
		this.statusView = statusView;
		this.okButton = okButton;
		this.nameField = nameField;
	}

	@Override
	public void run() {
		// The APK is parsed here, off the UI thread; the views are only carried along to the
		// runnable.
		String packageName = new PackageHelper(modifier).getPackageInfo(entry.path).packageName;
		modifier.runOnUiThread(new PackageNameRunnable(this, packageName, statusView, okButton, nameField));
	}
}
