/*
 * Re-checks the new-key form on every text change it sees and turns the dialog's OK button on or
 * off to match.
 */
package zhao.apkmodsplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Enables the new-key dialog's OK button once file name, both passwords, alias, validity and
 * common name are filled. The algorithm spinner always has a choice; the country is optional.
 */
class KeyFormWatcher implements TextWatcher {
	private final EditText[] fields;
	private final AlertDialog dialog;

	KeyFormWatcher(KeyManager manager, EditText path, EditText storePw, EditText alias, EditText keyPw, Spinner algorithm, EditText validity, EditText commonName, EditText country, AlertDialog dialog) {
		// The order does not matter; each field must hold at least one char.
		this.fields = new EditText[]{path, storePw, alias, keyPw, validity, commonName};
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
		// Starts true and is cleared by any empty field. For example, with everything filled but
		// alias, OK stays disabled.
		boolean complete = true;
		for (EditText field : fields) {
			complete &= field.length() > 0;
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(complete);
	}
}
