/*
 * Shows FileEntry rows in a ListView. Each row has an icon, a title, a subtitle and an optional
 * check box, and reused rows keep their views in a RowHolder tag. The constructor reads the theme
 * preference once into flags, and these flags pick the drawable for each icon. Icons are decoded
 * lazily, cached in fields and decoded again only when missing or recycled. The selection is a
 * BitSet indexed by list position, and every toggle reports the whole set to the
 * CheckedStateCallback.
 */
package zhao.apkmodsplus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.BitSet;
import java.util.List;

import zhao.apkmodsplus.R;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.CheckedStateCallback;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.NativeImageLoader;

public class FileAdapter extends BaseAdapter {

    protected Context context;
    protected List entries;
    protected ListView listView;
    protected NativeImageLoader imageLoader;
    private CheckedStateCallback listener;
    /**
     * Bit i marks position i as checked. It is indexed by position, not by entry identity.
     */
    protected final BitSet selected;
    protected boolean showSize;
    protected boolean showDate;
    /**
     * Points at the holder of the row bound most recently, so subclasses read it right after
     * calling super.getView.
     */
    protected RowHolder holder;
    protected boolean showThumbnails;
    protected Bitmap iconText;
    protected Bitmap iconMisc;
    protected Bitmap iconBinary;
    protected Bitmap iconUp;
    protected Bitmap iconImage;
    protected Bitmap iconArsc;
    protected Bitmap iconDex;
    protected Bitmap iconArchive;
    protected Bitmap iconFile;
    protected Bitmap iconFolder;
    protected Bitmap iconNative;
    protected Bitmap iconXml;
    protected Bitmap iconApk;
    private boolean isLollipop;
    private boolean useOldTheme;
    private boolean useLegacyStyle;
    private boolean isLightTheme;

    // Converts dp to pixels for the current display
    private int toPixels(int dp)
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The integer division truncates. For example, 35 dp at 320 dpi gives 70 px, and 35 dp at
        // 240 dpi gives 52 px. The cast requires context to be an Activity.
        return (displaymetrics.densityDpi * dp) / 160;
    }

    public FileEntry getEntry(int i){
        return (FileEntry)entries.get(i);
    }

    public void clearImageCache(){
        imageLoader.clearCache();
    }

    public void loadSettings(){
        showSize = AppPrefs.isShowSize(context);
        showThumbnails = AppPrefs.isShowThumb(context);
        showDate = AppPrefs.isShowTime(context);
    }

    /**
     * Every loadIcon method follows the same pattern. It decodes only when the cached bitmap is
     * null or recycled, and it chooses the drawable from the theme flags.
     */
    public void loadIconText(){
        if(isBitmapEmpty(iconText))
            iconText = BitmapFactory.decodeResource(context.getResources(), isLightTheme ? R.drawable.z19 : R.drawable.j20);
    }

    public void loadIconImage(){
        if(isBitmapEmpty(iconImage))
            iconImage = BitmapFactory.decodeResource(context.getResources(), useOldTheme ? R.drawable.l48 : isLightTheme ? R.drawable.h46 : R.drawable.t47);
    }

    public void loadIconMisc(){
        if(isBitmapEmpty(iconMisc))
            iconMisc = BitmapFactory.decodeResource(context.getResources(), isLightTheme ? R.drawable.f14 : R.drawable.y15);
    }

    public void loadIconBinary(){
        if(isBitmapEmpty(iconBinary))
            iconBinary = BitmapFactory.decodeResource(context.getResources(), R.drawable.c23);
    }

    public void loadIconUp(){
        if(isBitmapEmpty(iconUp))
            iconUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.p36);
    }

    public void loadIconApk(){
        if(isBitmapEmpty(iconApk))
            iconApk = BitmapFactory.decodeResource(context.getResources(), useOldTheme ? R.drawable.f26 : isLightTheme ? R.drawable.h24 : R.drawable.r25);
    }

    public void loadIconFile(){
        if(isBitmapEmpty(iconFile))
            iconFile = BitmapFactory.decodeResource(context.getResources(), useOldTheme ? R.drawable.n42 : isLightTheme ? R.drawable.h40 : R.drawable.n41);
    }

    public void loadIconFolder(){
        if(isBitmapEmpty(iconFolder))
            iconFolder = BitmapFactory.decodeResource(context.getResources(), useOldTheme ? R.drawable.q45 : isLightTheme ? R.drawable.x43 : R.drawable.s44);
    }

    @Override
    public int getCount(){
        // Until entries are set, the list shows no rows instead of failing.
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int i){
        return getEntry(i);
    }

    @Override
    public long getItemId(int i){
        // The position is used as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public View getView(int i, View view, ViewGroup viewgroup){
        View row;
        // The icon size is applied only when a row is first inflated. Reused rows keep the size
        // they were given then.
        if(view == null){
            LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutinflater.inflate(R.layout.f66, null);
            holder = new RowHolder(this);
            holder.rowView = row;
            holder.icon = (ImageView)row.findViewById(R.id.o254);
            holder.title = (TextView)row.findViewById(R.id.s255);
            holder.subtitle = (TextView)row.findViewById(R.id.m256);
            holder.checkBox = (CheckBox)row.findViewById(R.id.g257);
            row.setTag(holder);
            ViewGroup.LayoutParams layoutparams = holder.icon.getLayoutParams();
            // The flag passed here is true for the old theme, unless it is the legacy style on
            // Lollipop or later.
            int itemWidth = AppPrefs.getItemWidth(context, useOldTheme && (!useLegacyStyle || !isLollipop));
            layoutparams.height = toPixels(itemWidth);
            layoutparams.width = toPixels(itemWidth);
        } else{
            row = view;
            holder = (RowHolder)row.getTag();
        }
        // This holds for "theme_old", and for material themes before API 21. The check box is
        // resized and restyled on every bind, including for reused rows.
        if(useOldTheme && !useLegacyStyle){
            ViewGroup.LayoutParams checkBoxParams = holder.checkBox.getLayoutParams();
            checkBoxParams.height = toPixels(35);
            checkBoxParams.width = toPixels(35);
            holder.checkBox.setBackgroundDrawable(null);
            holder.checkBox.setButtonDrawable(R.drawable.q4);
        }
        // The parent row ("..") never gets a check box, and none is shown without a listener.
        if(listener == null || getEntry(i).name.equals("..")){
            holder.checkBox.setVisibility(View.GONE);
        } else{
            holder.checkBox.setVisibility(View.VISIBLE);
            // The check box state is set on every bind because a reused row would otherwise show
            // the previous row's state.
            if(selected.get(i))
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);
            // A new click listener bound to position i replaces the previous one on each bind, so
            // a reused check box never acts on an old position.
            holder.checkBox.setOnClickListener(new ItemClickListener(this, i));
        }
        return row;
    }

    /**
     * The name is matched by suffix in order, so only the first match counts, and any other name
     * gets the generic file icon.
     */
    public void setFileIcon(ImageView imageview, String name){
        if(name.endsWith(".dex")){
            if(isBitmapEmpty(iconDex))
                iconDex = BitmapFactory.decodeResource(context.getResources(), useOldTheme ? R.drawable.a39 : isLightTheme ? R.drawable.y37 : R.drawable.s38);
            imageview.setImageBitmap(iconDex);
        } else
        if(name.endsWith(".arsc")){
            if(isBitmapEmpty(iconArsc))
                iconArsc = BitmapFactory.decodeResource(context.getResources(), useOldTheme ? R.drawable.u32 : isLightTheme ? R.drawable.d30 : R.drawable.u31);
            imageview.setImageBitmap(iconArsc);
        } else
        if(name.endsWith(".xml")){
            loadIconXml();
            imageview.setImageBitmap(iconXml);
        } else
        if(name.endsWith(".so")){
            if(isBitmapEmpty(iconNative))
                iconNative = BitmapFactory.decodeResource(context.getResources(), useOldTheme ? R.drawable.f51 : isLightTheme ? R.drawable.e49 : R.drawable.y50);
            imageview.setImageBitmap(iconNative);
        } else
        if(name.endsWith(".jar") || name.endsWith(".zip")){
            if(isBitmapEmpty(iconArchive))
                iconArchive = BitmapFactory.decodeResource(context.getResources(), useOldTheme ? R.drawable.f29 : isLightTheme ? R.drawable.r27 : R.drawable.h28);
            imageview.setImageBitmap(iconArchive);
        } else{
            loadIconFile();
            imageview.setImageBitmap(iconFile);
        }
    }

    public void onLowMemory(){
        imageLoader.onLowMemory();
    }

    /**
     * Only the list reference is replaced. Callers must call notifyDataSetChanged to redraw the
     * rows.
     */
    public void setEntries(List list){
        entries = list;
    }

    /**
     * This does nothing here. DirectoryAdapter overrides it to reload its listing.
     */
    public void onPathChanged(String command){
    }

    /**
     * This sets bits 0 to size-1 and redraws the list, without calling the listener.
     */
    public void selectAll(){
        for(int i = 0; i < entries.size(); i++)
            selected.set(i, true);

        notifyDataSetChanged();
    }

    /**
     * Flips bit i and passes the whole BitSet to the listener, so a listener must be set before
     * this is called.
     */
    public void toggleSelection(int i){
        if(selected.get(i)){
            selected.set(i, false);
            listener.onCheckedChanged(selected);
        } else if(!selected.get(i)){
            selected.set(i, true);
            listener.onCheckedChanged(selected);
        }
        notifyDataSetChanged();
    }

    public void loadIconXml(){
        if(isBitmapEmpty(iconXml))
            iconXml = BitmapFactory.decodeResource(context.getResources(), useOldTheme ? R.drawable.p35 : isLightTheme ? R.drawable.w33 : R.drawable.u34);
    }

    /**
     * imageLoader and the display settings are loaded only when isNeedLoad is true. Otherwise
     * clearImageCache and onLowMemory have no imageLoader to use.
     */
    public FileAdapter(ListView listView, CheckedStateCallback listener, Context context, boolean isNeedLoad){
        this.context = context;
        this.listView = listView;
        this.listener = listener;
        // For example, "material_light" on API 23 leaves useOldTheme and useLegacyStyle false and
        // sets isLightTheme. A theme with neither "material" nor "theme_old" in its name counts as
        // legacy, and legacy also counts as old.
        String theme = AppPrefs.getTheme(context);
        isLollipop = android.os.Build.VERSION.SDK_INT >= 21;
        useOldTheme = theme.equals("theme_old") || !isLollipop;
        useLegacyStyle = !theme.contains("material") && !theme.equals("theme_old");
        useOldTheme = useOldTheme || useLegacyStyle;
        isLightTheme = theme.contains("light");
        selected = new BitSet();
        // Without this step imageLoader stays null and the show flags stay false.
        if(isNeedLoad){
            imageLoader = new NativeImageLoader();
            loadSettings();
        }    }

    /**
     * A recycled bitmap counts as empty, so the loaders decode it again instead of drawing a freed
     * bitmap.
     */
    public boolean isBitmapEmpty(Bitmap bitmap){
        return bitmap == null || bitmap.isRecycled();
    }
}
