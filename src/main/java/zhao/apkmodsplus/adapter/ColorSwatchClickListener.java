/*
 * Opens a colour picker for a swatch in the paged editor. The owner, listener and starting colour
 * are fixed when the listener is created.
 */
package zhao.apkmodsplus.adapter;

import android.view.View;

import zhao.apkmodsplus.Utils.ColorListener;
import zhao.apkmodsplus.Utils.ColorPicker;

/**
 * Each click builds a new ColorPicker with the owner's context and the listener and initial colour
 * fixed at construction.
 */
class ColorSwatchClickListener implements android.view.View.OnClickListener {

    /**
     * Only the owner's context is read, and only at click time.
     */
    final PagedEditor owner;
    private final ColorListener listener;
    private final int color;

    ColorSwatchClickListener(PagedEditor pagedEditor, ColorListener listener, int color){
        owner = pagedEditor;
        this.listener = listener;
        this.color = color;
    }

    @Override
    public void onClick(View view){
        // The picker is not kept, so every click creates a new one that starts from the same
        // colour.
        new ColorPicker(owner.context, listener, color);
    }
}
