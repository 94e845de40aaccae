/*
 * Shows each color string from MainSettings.colors as a round swatch. Each row gets a
 * ColorClickListener that writes its position into selectedPosition and triggers a redraw. Only
 * the row at selectedPosition draws the extra image.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

class ColorPickerAdapter extends ArrayAdapter<String> {
	final MainSettings settings;
	public int selectedPosition;

	public ColorPickerAdapter(MainSettings settings, int selectedPosition) {
		super(settings, 0, MainSettings.colors);
		this.settings=settings;
		this.selectedPosition = selectedPosition;
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh view is inflated for every row and convertView is ignored, so no row carries
		// over another row's selected image.
		View v = inflater.inflate(R.layout.c65, parent, false);
		ImageView colorView = v.findViewById(R.id.a85);
		if (position == selectedPosition) {
			colorView.setImageResource(R.drawable.p11);
		}
		((GradientDrawable) colorView.getBackground().mutate()).setColor(Color.parseColor(getItem(position)));
		v.setOnClickListener(new ColorClickListener(this,position));
		return v;
	}
}
