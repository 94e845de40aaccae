/*
 * Dialog button handler that passes the picker's color field to the ColorListener when clicked, so
 * it reports the value at click time, not the value at construction.
 */
package zhao.apkmodsplus.Utils;

import android.content.DialogInterface;

class ColorPickConfirmListener implements DialogInterface.OnClickListener {
	final ColorPicker picker;
	private final ColorListener callback;

	ColorPickConfirmListener(ColorPicker picker, ColorListener callback) {
		this.picker = picker;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.onColorPicked(picker.color);
	}
}
