/*
 * Watches the key-import dialog's fields and switches its OK button on or off after each text
 * change.
 */
package zhao.apkmodsplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Enables the import dialog's OK button while all three fields hold text.
 */
class ThreeFieldWatcher implements TextWatcher {
	private final EditText first, second, third;
	private final AlertDialog dialog;

	ThreeFieldWatcher(KeyManager manager, EditText first, EditText second, EditText third, AlertDialog dialog) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.dialog = dialog;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Re-checks all three fields on each change. For example, typing into the first while the
		// third is empty keeps OK disabled.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(first.length() > 0 && second.length() > 0 && third.length() > 0);
	}
}
