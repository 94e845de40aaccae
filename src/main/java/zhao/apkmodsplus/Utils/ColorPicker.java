/*
 * Builds and shows an AlertDialog as soon as it is constructed. The inflated layout starts with
 * colorInit as its background, touches on its image go to ColorPickTouchListener, and the positive
 * button reports whatever value color holds at that moment through ColorPickConfirmListener. The
 * negative button only closes the dialog, with no callback.
 */
package zhao.apkmodsplus.Utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import zhao.apkmodsplus.R;

public class ColorPicker {
	protected int color;

	@SuppressLint("InflateParams")
	public ColorPicker(Context context, ColorListener callback, int colorInit) {
		this.color = colorInit;
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setTitle(R.string.a301)
		.setPositiveButton(R.string.p318, new ColorPickConfirmListener(this, callback))
		.setNegativeButton(R.string.h186, null);
		View view=LayoutInflater.from(context).inflate(R.layout.h60, null);
		ImageView img=(ImageView) view.findViewById(R.id.t234);
		
		view.setBackgroundColor(colorInit);
		img.setOnTouchListener(new ColorPickTouchListener(this, img, view));
		
		builder.setView(view);
		builder.show();
	}
}
