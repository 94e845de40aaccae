/*
 * Rows for PermissionItem entries, each with the shared text icon, the item's name as title and
 * its description as subtitle. Every entry must be a PermissionItem, or the cast in getView throws
 * ClassCastException.
 */
package zhao.apkmodsplus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import zhao.apkmodsplus.Utils.CheckedStateCallback;
import zhao.apkmodsplus.Utils.PermissionItem;

public class ItemAdapter
extends FileAdapter {
    public ItemAdapter(ListView listView, CheckedStateCallback listener, Context context) {
        super(listView, listener, context, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        loadIconText();
        PermissionItem item = (PermissionItem)getEntry(position);
        holder.icon.setImageBitmap(iconText);
        holder.title.setText(item.name);
        holder.subtitle.setText(item.description);
        holder.rowView = v;
        return v;
    }
}
