package zhao.apkmodsplus.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

class SelectionClickListener
implements View.OnClickListener {
    private final TextView textView;
    final PagedEditor outer;
    private final int position;

    SelectionClickListener(PagedEditor pagedEditor, int position, TextView textView) {
        outer = pagedEditor;
        this.position = position;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // The label is recoloured from the state before the toggle. toggleChecked then flips the
        // bit and redraws every row.
        if (outer.checked.get(position)) {
            if (!outer.lightTheme) {
                textView.setTextColor(Color.rgb(208, 208, 208));
            } else {
                textView.setTextColor(Color.rgb(56, 56, 56));
            }
        } else {
            textView.setTextColor(Color.BLUE);
        }
        outer.toggleChecked(position);
    }
}
