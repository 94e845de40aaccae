/*
 * Last step of key import: KeyFileCallback hands over the picked file, and this listener bundles
 * its path with the typed alias and passwords into a KeyInfo. That KeyInfo goes to a KeyCreateTask
 * in IMPORT mode.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.KeyInfo;

/**
 * OK of the import dialog: copies the keystore into the key folder with its details.
 */
class ImportKeyListener implements DialogInterface.OnClickListener {
	final KeyManager manager;
	private final EditText aliasName, aliasPw, storePw;
	private final File keyStore;

	ImportKeyListener(KeyManager manager, EditText aliasName, EditText aliasPw, EditText storePw, File keyStore) {
		this.manager = manager;
		this.aliasName = aliasName;
		this.aliasPw = aliasPw;
		this.storePw = storePw;
		this.keyStore = keyStore;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		KeyInfo info = new KeyInfo();
		// path is the picked source file, not a location in the key folder.
		info.path = keyStore.toString();
		info.aliasName = aliasName.getText().toString();
		info.aliasPw = aliasPw.getText().toString();
		info.storePw = storePw.getText().toString();
		new KeyCreateTask(manager, FileOperation.IMPORT).execute(info);
	}
}
