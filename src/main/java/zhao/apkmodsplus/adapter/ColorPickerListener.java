/*
 * Receives a color picked for one ARSC color row of a PagedEditor and writes it to three places:
 * the row's swatch bitmap, its text field, and the editor's values list at the row's fixed
 * position.
 */
package zhao.apkmodsplus.adapter;

import android.widget.EditText;
import android.widget.ImageView;

import zhao.apkmodsplus.Utils.ColorListener;

class ColorPickerListener
implements ColorListener {
    private final EditText editText;
    final PagedEditor editor;
    private final int position;
    private final ImageView imageView;

    ColorPickerListener(PagedEditor pagedEditor, ImageView imageView, EditText editText, int position) {
        editor = pagedEditor;
        this.imageView = imageView;
        this.editText = editText;
        this.position = position;
    }

    @Override
    public void onColorPicked(int color) {
        imageView.setImageBitmap(editor.createColorBitmap(color, 200, 40));
        // %08x prints the int as unsigned hex padded to eight digits, so opaque red 0xFFFF0000
        // becomes "#ffff0000".
        String hexColor = String.format("#%08x", color);
        editText.setText(hexColor);
        editor.values.set(position, hexColor);
    }
}
