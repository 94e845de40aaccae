/*
 * Toggles the given text field with a compound button: checked makes it visible, and unchecked
 * sets it GONE so it takes no layout space.
 */
package zhao.apkmodsplus;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ApkModifier modifier;
	private final EditText arcText;
	CheckedChangeListener(ApkModifier modifier, EditText editText) {
		this.modifier=modifier;
		arcText=editText;
	}
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		if (checked) {
			arcText.setVisibility(View.VISIBLE);
		}
		else arcText.setVisibility(View.GONE);
	}
}
