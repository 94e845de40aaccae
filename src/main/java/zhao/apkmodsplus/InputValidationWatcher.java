/*
 * Checks a package-name field after each edit and sets a message, its color and whether OK is
 * enabled. The other two TextWatcher callbacks do nothing.
 */
package zhao.apkmodsplus;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

class InputValidationWatcher implements TextWatcher {
	final PackageNameRunnable owner;
	private final int expectedLength;
	private final boolean lengthRequired;
	private final TextView messageView;
	private final Button okButton;
	private final String originalText;
	private final EditText inputField;

	InputValidationWatcher(PackageNameRunnable owner, int expectedLength,
			boolean lengthRequired, TextView messageView, Button okButton,
			String originalText, EditText inputField) {
		this.owner = owner;
		this.expectedLength = expectedLength;
		this.lengthRequired = lengthRequired;
		this.messageView = messageView;
		this.okButton = okButton;
		this.originalText = originalText;
		this.inputField = inputField;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String currentText = s.toString();
		// The length test counts only when lengthRequired is true. Text then passes if it differs
		// from originalText and contains a dot: with originalText "com.a", "com.b" enables OK,
		// while "com.a" or "comb" shows d485 in red and disables it.
		if (currentText.length() == expectedLength || !lengthRequired) {
			if (!(currentText.equals(originalText) || !currentText
					.contains("."))) {
				messageView.setText(R.string.r482);
				// The accepted message takes the field's own text color, replacing an earlier red.
				messageView.setTextColor(inputField.getCurrentTextColor());
				okButton.setEnabled(true);
			} else {
				messageView.setText(R.string.d485);
				messageView.setTextColor(Color.RED);
				okButton.setEnabled(false);
			}
		} else {
			messageView.setText(R.string.f484);
			messageView.setTextColor(Color.RED);
			okButton.setEnabled(false);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
