/*
 * Lists the entries of an opened zip archive as a folder tree in a ListView, building on
 * FileAdapter's rows, selection and cached icons. The ZipManager's entry map feeds a PathTree, and
 * listEntries asks FileUtils for the rows at the current tree position. The current folder is held
 * in two static fields shared by every instance, pathStack and stackDepth, which PathTree pushes
 * and pops. A path change shows a blocking progress dialog and hands the command to a
 * FileListLoader thread.
 */
package zhao.apkmodsplus.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import lib.zip.io.ZipItem;
import zhao.apkmodsplus.R;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.CheckedStateCallback;
import zhao.apkmodsplus.Utils.EntryInfo;
import zhao.apkmodsplus.Utils.ErrorLogger;
import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.ZipManager;

public class DirectoryAdapter extends FileAdapter {

    /**
     * Rebuilt on every reload, because it indexes the entry map of the archive that is loaded at
     * that time.
     */
    public PathTree tree;
    protected Map entryMap;
    /**
     * Holds one segment per opened folder, each ending in "/"; PathTree joins the segments to form
     * the current path. It is created only once, so the position survives reloads and new
     * adapters.
     */
    static Stack pathStack;
    /**
     * Counts the pushed folders and serves as PathTree's index into its per-depth maps; 0 means
     * the archive root.
     */
    static int stackDepth;

    final List listEntries(String command){
        return FileUtils.listArchiveEntries(source, tree, context, command);
    }

    /**
     * entryMap must be set before the PathTree is built, since the PathTree constructor reads it.
     * The entries are then listed again with the "refresh" command.
     */
    public void reload(ZipManager zipManager, String path){
        source = zipManager;
        entryMap = zipManager.getEntries();
        tree = new PathTree(this);
        entries = listEntries("refresh");
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup){
        // super.getView binds the shared holder to this row, so every holder use below must come
        // after this call.
        View row = super.getView(i, view, viewgroup);
        EntryInfo info = (EntryInfo)getEntry(i);
        ZipItem zipEntry = info.entry;
        holder.title.setText(info.name);
        holder.icon.setTag(info.path);

        if(info.isDirectory())
        {
            // A folder without a zip entry, which is the case for folders only implied by file
            // paths, shows an empty subtitle.
            if(zipEntry != null && showDate)
                holder.subtitle.setText(info.date);
            else
                holder.subtitle.setText("");
            if(info.name.equals("..")) {
                loadIconUp();
                holder.icon.setImageBitmap(iconUp);
            } else {
                loadIconFolder();
                holder.icon.setImageBitmap(iconFolder);
            }
        } else{
            Bitmap bitmap;
            try {
                // Besides the three extensions, isPng lets the archive report PNG content in
                // entries that have other names.
                if(info.name.endsWith(".jpg") || info.name.endsWith(".png") || info.name.endsWith(".gif") || source.isPng(zipEntry)){
                    bitmap = null;
                    // The thumbnail is decoded from the entry stream with an 80 by 80 Point. If it
                    // comes back null or recycled, the generic image icon is used instead.
                    if(showThumbnails && !zipEntry.isDirectory())
                        bitmap = imageLoader.loadImageFromStream(info.path, holder.icon, source, zipEntry, new Point(80, 80));
                    if(bitmap != null && !bitmap.isRecycled())
                        holder.icon.setImageBitmap(bitmap);
                    else
                    {
                        loadIconImage();
                        holder.icon.setImageBitmap(iconImage);
                    }
                } else if(info.name.endsWith(".apk")){
                    loadIconApk();
                    holder.icon.setImageBitmap(iconApk);
                } else if(info.name.endsWith(".xml") || !zipEntry.isDirectory() && FileUtils.isBinaryXmlStream(source.openEntryStream(zipEntry))){
                    loadIconXml();
                    holder.icon.setImageBitmap(iconXml);
                } else{
                    setFileIcon(holder.icon, info.name);
                }
            } catch (IOException e) {
                loadIconFile();
                holder.icon.setImageBitmap(iconFile);
                ErrorLogger.logException(e);
            }
            // Size, method and date are joined with single spaces, and each part is blank when its
            // preference is off.
            holder.subtitle.setText((showSize ? info.sizeUnit : "") + " " + (AppPrefs.isShowMethod(context) ? info.method : "") + " " + (showDate ? info.date : ""));
        }
        return row;
    }

    public DirectoryAdapter(ListView listView, CheckedStateCallback checkedCallback, Context context,
                            ZipManager zipManager){
        // Passes true so that imageLoader and the settings exist.
        super(listView, checkedCallback, context, true);
        source = zipManager;
        entryMap = zipManager.getEntries();
        tree = new PathTree(this);
    }

    private ZipManager source;

    @Override
    public void onPathChanged(String command) {
        super.onPathChanged(command);
        // The dialog cannot be cancelled, so the user waits until the loader thread has the dialog
        // and the command.
        ProgressDialog progressdialog = new ProgressDialog(context);
        progressdialog.setMessage(context.getString(R.string.b486));
        progressdialog.setCancelable(false);
        progressdialog.show();
        (new FileListLoader(this, command, progressdialog)).start();
    }
}
