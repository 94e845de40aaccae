/*
 * Shows the given text field while the compound button is checked and sets it GONE when unchecked,
 * so it then takes no layout space.
 */
package zhao.apkmodsplus;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

class ArcCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ApkModifier modifier;
	private final EditText input;
	ArcCheckedChangeListener(ApkModifier modifier, EditText input) {
		this.modifier=modifier;
		this.input=input;
	}
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		if (checked) {
			input.setVisibility(View.VISIBLE);
		}
		else input.setVisibility(View.GONE);
	}
}
