/*
 * Builds the signed file's name from the source name, loads the key chosen in keySpinner, and
 * hands its path, passwords and alias with the chosen algorithm to an ApkOperationTask using the
 * SIGN operation.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.Spinner;

import java.io.File;

import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.KeyInfo;

/**
 * Dialog button handler that signs sourceApk with the chosen key and signature algorithm and
 * writes the result into the current directory.
 */
class SignDialogListener implements android.content.DialogInterface.OnClickListener
{
	final private File sourceApk;
	final private Spinner keySpinner;
	final private Spinner algorithmSpinner;
	final ApkModifier modifier;
	
	SignDialogListener(final ApkModifier modifier, File sourceApk, final Spinner keySpinner, final Spinner algorithmSpinner)
	{
		this.modifier = modifier;
		this.sourceApk = sourceApk;
		this.keySpinner = keySpinner;
		this.algorithmSpinner = algorithmSpinner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		String fullName = sourceApk.getName();
		// Example: "app.apk" gives "app_sign.apk"; the name must contain a dot, since lastIndexOf
		// returns -1 otherwise and substring throws before the try.
		String name = fullName.substring(0, fullName.lastIndexOf(".")) + "_sign";
		String suffix = fullName.substring(fullName.lastIndexOf("."), fullName.length());
		String targetApk = modifier.currentDir.toString() + File.separator + name + suffix;
		KeyInfo key;
		try
		{
			// The key spinner's positions must follow the order of KeyManager.loadKeyStores(); a
			// failure while loading shows the message and starts no task.
			FileEntry e = (FileEntry)KeyManager.loadKeyStores().get(keySpinner.getSelectedItemPosition());
			key = KeyManager.loadKeyInfo(e);
		}
		catch (Exception e)
		{
			ApkModifier.showMessage(modifier, e.toString()).show();
			return;
		}
		new ApkOperationTask(modifier, FileOperation.SIGN, key.path, key.storePw, key.aliasName, key.aliasPw, algorithmSpinner.getSelectedItem().toString(), sourceApk.toString(), targetApk).start();
	}
}
