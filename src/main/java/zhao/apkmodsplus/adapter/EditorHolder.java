/*
 * Cached views of one PagedEditor row, stored in the editor's holders map under the row's index on
 * the current page.
 */
package zhao.apkmodsplus.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

class EditorHolder {
    View rowView;
    EditText editText;
    TextView textView;
    final PagedEditor owner;
    ImageView imageView;

    EditorHolder(PagedEditor pagedEditor) {
        owner = pagedEditor;
    }
}
