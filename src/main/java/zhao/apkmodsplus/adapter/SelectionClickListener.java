/*
 * Click handler on a PagedEditor row's name: it recolors the name at once to the state it is
 * entering, blue when becoming selected or the theme's grey when deselected. It then calls
 * toggleChecked, which flips the bit, notifies the callback and rebuilds the rows.
 */
package zhao.apkmodsplus.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class SelectionClickListener
implements View.OnClickListener {
    private final TextView textView;
    final PagedEditor editor;
    private final int position;

    SelectionClickListener(PagedEditor pagedEditor, int position, TextView textView) {
        editor = pagedEditor;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        if (editor.checked.get(position)) {
            if (!editor.lightTheme) {
                textView.setTextColor(Color.rgb(208, 208, 208));
            } else {
                textView.setTextColor(Color.rgb(56, 56, 56));
            }
        } else {
            textView.setTextColor(Color.BLUE);
        }
        editor.toggleChecked(position);
    }
}
