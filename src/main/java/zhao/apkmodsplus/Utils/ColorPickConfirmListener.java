package zhao.apkmodsplus.Utils;

import android.content.DialogInterface;

/**
 * Reads the picker's color only when the button is pressed, so the current value is delivered.
 */
class ColorPickConfirmListener implements DialogInterface.OnClickListener {
	final ColorPicker dialog;
	private final ColorListener callback;

	ColorPickConfirmListener(ColorPicker dialog, ColorListener callback) {
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		callback.onColorPicked(this.dialog.color);
	}
}
