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

/**
 * Lists one directory level of a ZipManager archive at a time, walking it through PathTree.
 */
public class DirectoryAdapter extends FileAdapter {

    public PathTree tree;
    protected Map entryMap;
    /**
     * Static, so the current path and depth are shared by every adapter and survive creating a new
     * one.
     */
    static Stack pathStack;
    static int stackDepth;

    final List listEntries(String s){
        return FileUtils.listArchiveEntries(source, tree, context, s);
    }

    /**
     * entryMap must be set before new PathTree, because the PathTree constructor reads it.
     */
    public void reload(ZipManager zipmanager, String s){
        source = zipmanager;
        entryMap = zipmanager.getEntries();
        tree = new PathTree(this);
        entries = listEntries("refresh");
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup){
        View view1;
        // Must come first: it sets holder, which the rest of this method uses.
        view1 = super.getView(i, view, viewgroup);
        EntryInfo mentryinfo1 = (EntryInfo)getEntry(i);
        ZipItem zipentry = mentryinfo1.entry;
        holder.title.setText(mentryinfo1.name);
        holder.icon.setTag(mentryinfo1.path);

        if(mentryinfo1.isDirectory())
        {
            if(zipentry != null && showDate)
                holder.subtitle.setText(mentryinfo1.type);
            else
                holder.subtitle.setText("");
            if(mentryinfo1.name.equals("..")) {
                loadIconUp();
                holder.icon.setImageBitmap(iconUp);
            } else {
                loadIconFolder();
                holder.icon.setImageBitmap(iconFolder);
            }
        } else{
            Bitmap bitmap;
            try {
                // Thumbnails are loaded at 80x80 only when enabled. A null or recycled result
                // falls back to the generic image icon.
                if(mentryinfo1.name.endsWith(".jpg") || mentryinfo1.name.endsWith(".png") || mentryinfo1.name.endsWith(".gif") || source.isPng(zipentry)){
                    bitmap = null;
                    if(showThumbnails && !zipentry.isDirectory())
                        bitmap = navigator.loadImageFromStream(mentryinfo1.path, holder.icon, source, zipentry, new Point(80, 80));
                    if(bitmap != null && !bitmap.isRecycled())
                        holder.icon.setImageBitmap(bitmap);
                    else
                    {
                        loadIconImage();
                        holder.icon.setImageBitmap(iconImage);
                    }
                } else if(mentryinfo1.name.endsWith(".apk")){
                    loadIconApk();
                    holder.icon.setImageBitmap(iconApk);
                } else if(mentryinfo1.name.endsWith(".xml") || !zipentry.isDirectory() && FileUtils.isBinaryXmlStream(source.openEntryStream(zipentry))){
                    loadIconXml();
                    holder.icon.setImageBitmap(iconXml);
                } else{
                    setFileIcon(holder.icon, mentryinfo1.name);
                }
            } catch (IOException e) {
                loadIconFile();
                holder.icon.setImageBitmap(iconFile);
                ErrorLogger.logException(e);
            }
            // The parts are joined by single spaces. Disabled parts become empty, but their spaces
            // remain. The method setting is read on every bind, while size and date use the cached
            // flags.
            holder.subtitle.setText((new StringBuilder()).append(showSize ? mentryinfo1.sizeUnit : "").append(" ").append(AppPrefs.isShowMethod(context) ? mentryinfo1.method : "").append(" ").append(showDate ? mentryinfo1.type : "").toString());
        }
        return view1;
    }

    public DirectoryAdapter(ListView listview, CheckedStateCallback mslistener, Context context1,
                            ZipManager zipmanager){
        // Passes true so that navigator and the settings exist.
        super(listview, mslistener, context1, true);
        source = zipmanager;
        entryMap = zipmanager.getEntries();
        // Built after entryMap is set, since the PathTree constructor reads it.
        tree = new PathTree(this);
    }

    private ZipManager source;

    @Override
    public void onPathChanged(String s) {
        super.onPathChanged(s);
        ProgressDialog progressdialog = new ProgressDialog(context);
        progressdialog.setMessage(context.getString(R.string.b486));
        progressdialog.setCancelable(false);
        progressdialog.show();
        (new FileListLoader(this, s, progressdialog)).start();
    }
}
