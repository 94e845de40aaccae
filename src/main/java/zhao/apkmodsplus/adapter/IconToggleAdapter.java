/*
 * File-list rows built with no ListView, each showing an entry's name and path beside one shared
 * icon. The icon is the binary one when showIcons was true at construction and the misc one
 * otherwise. The flag is not changed afterwards, so every row gets the same icon.
 */
package zhao.apkmodsplus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import zhao.apkmodsplus.Utils.CheckedStateCallback;
import zhao.apkmodsplus.Utils.FileEntry;

public class IconToggleAdapter
extends FileAdapter {
    private boolean showBinaryIcon;

    public IconToggleAdapter(CheckedStateCallback listener, boolean showIcons, Context context) {
        super(null, listener, context, false);
        showBinaryIcon = showIcons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        FileEntry item = getEntry(position);
        if (showBinaryIcon) {
            loadIconBinary();
        } else {
            loadIconMisc();
        }
        holder.icon.setImageBitmap(showBinaryIcon ? iconBinary : iconMisc);
        holder.title.setText(item.name);
        holder.subtitle.setText(item.path);
        holder.rowView = v;
        return v;
    }
}
