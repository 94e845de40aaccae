/*
 * Picks the colour of the image pixel under the finger and writes it both into colorPicker.color
 * and onto colorView's background.
 */
package zhao.apkmodsplus.Utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class ColorPickTouchListener implements View.OnTouchListener {
    final ColorPicker colorPicker;
    private final ImageView imageView;
    private final View colorView;

    ColorPickTouchListener(ColorPicker colorPicker, ImageView imageView, View colorView) {
        this.colorPicker = colorPicker;
        this.imageView = imageView;
        this.colorView = colorView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Assumes the ImageView currently holds a BitmapDrawable; the cast fails otherwise.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // Maps the touch into bitmap pixels, assuming a 15-pixel inset on each side of the view.
        // For example, a 200-pixel-wide bitmap in a 330-pixel view touched at x 165 gives 200 ×
        // 150 / 300 = 100.
        int x = (int) (bitmap.getWidth() * (event.getX() - 15) / (imageView.getWidth() - 30));
        int y = (int) (bitmap.getHeight() * (event.getY() - 15) / (imageView.getHeight() - 30));

        // A touch in the inset or outside the view maps past the bitmap edges. So x and y are
        // clamped to 0…width-1 and 0…height-1 before getPixel, which throws for out-of-range
        // coordinates.
        if (x >= bitmap.getWidth())
            x = bitmap.getWidth() - 1;
        if (x < 0)
            x = 0;
        if (y >= bitmap.getHeight())
            y = bitmap.getHeight() - 1;
        if (y < 0)
            y = 0;
        colorPicker.color = (bitmap.getPixel(x, y));
        colorView.setBackgroundColor(colorPicker.color);
        // Returning true consumes the gesture, so move events keep arriving and the picked colour
        // follows the finger.
        return true;
    }
}
