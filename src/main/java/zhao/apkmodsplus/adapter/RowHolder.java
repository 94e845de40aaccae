/*
 * Views of one FileAdapter row, which the subclasses' getView methods fill through the inherited
 * holder.
 */
package zhao.apkmodsplus.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class RowHolder {
    View rowView;
    TextView subtitle;
    ImageView icon;
    CheckBox checkBox;
    TextView title;
    final FileAdapter adapter;

    RowHolder(FileAdapter adapter) {
        this.adapter = adapter;
    }
}
