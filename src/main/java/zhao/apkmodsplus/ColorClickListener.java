/*
 * Stores the tapped row's position as the adapter's selection and redraws the list, so the
 * selected image moves to that row.
 */
package zhao.apkmodsplus;

import android.view.View;

class ColorClickListener implements View.OnClickListener {
	final ColorPickerAdapter adapter;
	private final int position;
	ColorClickListener(ColorPickerAdapter adapter, int position) {
		this.adapter=adapter;
		this.position=position;
	}
	@Override
	public void onClick(View view) {
		adapter.selectedPosition = position;
		adapter.notifyDataSetChanged();
	}
}
