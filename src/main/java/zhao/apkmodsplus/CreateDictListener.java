/*
 * Creates a dictionary from the name and value typed into two fields when the dialog button is
 * clicked.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.IOException;

class CreateDictListener implements DialogInterface.OnClickListener {

		final DictManager manager;
		private final EditText nameField;
		private final EditText valueField;

		CreateDictListener(DictManager manager,EditText nameField,
				EditText valueField) {
			this.manager = manager;
			this.nameField = nameField;
			this.valueField = valueField;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String name = nameField.getText()
					.toString();
			String value = valueField.getText()
					.toString();
			// Both fields must be non-empty, else h438 is shown and createDict is skipped; an
			// IOException is shown as text instead of thrown.
			if (!name.equals("") && !value.equals("")) {
				try {
					manager.createDict(name, value);
				} catch (IOException e) {				
					BaseActivity.showMessage(manager, e.toString())
							.show();
				}
			} else {
				BaseActivity.showMessage(manager,
						manager.getString(R.string.h438)).show();
			}

		}
	}
