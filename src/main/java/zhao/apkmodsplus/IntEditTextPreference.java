/*
 * Keeps an EditTextPreference's value as an int, converting the string the dialog edits on each
 * read and write.
 */
package zhao.apkmodsplus;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A text preference stored as an int, for the settings AppPrefs reads with getInt (item widths,
 * page entries, font size).
 */
public class IntEditTextPreference extends EditTextPreference {
	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// Reads the stored int, parsing the default text first, with null meaning 0. With default
		// "14" and nothing stored, "14" comes back.
		return String.valueOf(getPersistedInt(defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue)));
	}

	@Override
	protected boolean persistString(String value) {
		// Empty text stores nothing and returns false; non-numeric text makes parseInt throw
		// NumberFormatException.
		return value.length() > 0 && persistInt(Integer.parseInt(value));
	}
}
