/*
 * Click handler bound to one row position that asks its FileAdapter to toggle that row's
 * selection.
 */
package zhao.apkmodsplus.adapter;

import android.view.View;

class ItemClickListener
implements View.OnClickListener {
    final FileAdapter adapter;
    private final int position;

    ItemClickListener(FileAdapter fileAdapter, int position) {
        this.adapter = fileAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.toggleSelection(position);
    }
}
