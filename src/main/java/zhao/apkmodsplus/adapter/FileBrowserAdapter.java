/*
 * Lists local files and directories, choosing each row's icon and subtitle from the entry's type
 * and the inherited display flags. Directories get an up or folder icon, images an optional
 * thumbnail from the inherited image loader, APKs an optional package icon, and other files a type
 * icon from setFileIcon. packageHelper's memory is released alongside the inherited image cache,
 * in onLowMemory and clearImageCache.
 */
package zhao.apkmodsplus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;

import zhao.apkmodsplus.Utils.CheckedStateCallback;
import zhao.apkmodsplus.Utils.LocalFileEntry;
import zhao.apkmodsplus.Utils.PackageHelper;

public class FileBrowserAdapter
extends FileAdapter {
    private PackageHelper packageHelper;

    public FileBrowserAdapter(ListView listView, CheckedStateCallback listener, Context context) {
        super(listView, listener, context, true);
        packageHelper = new PackageHelper(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        LocalFileEntry entry = (LocalFileEntry)getEntry(position);
        File file = entry.file;
        loadSettings();
        holder.title.setText(entry.name);
        // The icon view is tagged with this row's path before any image is requested for it.
        holder.icon.setTag(entry.path);
        if (file.isDirectory()) {
            // ".." marks the parent-directory entry and gets the up icon instead of the folder
            // icon.
            if (entry.name.equals("..")) {
                loadIconUp();
                holder.icon.setImageBitmap(iconUp);
            } else {
                loadIconFolder();
                holder.icon.setImageBitmap(iconFolder);
            }
            // Directories show only the date, never a size.
            holder.subtitle.setText(showDate ? entry.date : "");
        } else {
            // Extensions match case-sensitively, so "photo.JPG" falls through to setFileIcon.
            if (entry.name.endsWith(".jpg") || entry.name.endsWith(".jpeg") || entry.name.endsWith(".png") || entry.name.endsWith(".gif")) {
                Bitmap thumbnail = null;
                if (showThumbnails) {
                    thumbnail = super.imageLoader.displayImage(entry.path, holder.icon);
                }
                // A missing or recycled thumbnail falls back to the generic image icon, so a
                // recycled bitmap is not set on the view.
                if (thumbnail == null || thumbnail.isRecycled()) {
                    loadIconImage();
                    holder.icon.setImageBitmap(iconImage);
                } else {
                    holder.icon.setImageBitmap(thumbnail);
                }
            } else if (entry.name.endsWith(".apk")) {
                if (showThumbnails) {
                    // The package icon is shown as returned, with no fallback here.
                    Bitmap thumbnail = packageHelper.loadBitmap(entry.path, holder.icon);
                    holder.icon.setImageBitmap(thumbnail);
                } else {
                    loadIconApk();
                    holder.icon.setImageBitmap(iconApk);
                }
            } else {
                setFileIcon(holder.icon, entry.name);
            }
            // With both flags set, the subtitle is sizeUnit, then three spaces, then the date. With
            // neither flag set, it is empty.
            holder.subtitle.setText((showSize ? entry.sizeUnit + "   " : "") + (showDate ? entry.date : ""));
        }
        return v;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // packageHelper is assigned only after the FileAdapter constructor returns, so a call that
        // arrives earlier finds it null.
        if (packageHelper != null) {
            packageHelper.onLowMemory();
        }
    }

    @Override
    public void clearImageCache() {
        super.clearImageCache();
        // Same null guard as onLowMemory, for calls made before packageHelper is assigned.
        if (packageHelper != null) {
            packageHelper.clearCache();
        }
    }
}
