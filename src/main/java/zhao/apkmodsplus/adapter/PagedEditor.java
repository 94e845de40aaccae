/*
 * Shows parallel lists of names, values and hints as editable rows, one page at a time, inside a
 * given LinearLayout. setData installs the lists, indexed by absolute position, clears selections
 * and returns to page 1. Page moves and setFilter then rebuild the container through refreshRows,
 * which calls buildRow for each row index of the page. Rows are inflated per row index and cached
 * in holders until the page or filter changes. Selections live in the checked BitSet, reported to
 * the callback by toggleChecked, and ColorPickerListener writes picked colors back into values.
 */
package zhao.apkmodsplus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhao.apkmodsplus.FileType;
import zhao.apkmodsplus.R;
import zhao.apkmodsplus.StringPool;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.CheckedStateCallback;

public class PagedEditor {
    /**
     * Value strings parallel to names, read by buildRow and written by ColorPickerListener.
     */
    List values;
    /**
     * One bit per absolute position; set bits are selected rows, painted blue by buildRow.
     */
    protected final BitSet checked;
    public boolean restrictInput;
    private int currentPage = 1;
    private int itemsPerPage;
    private List names;
    /**
     * Same list as names after setData; itemsOnCurrentPage reads its size for pages before the
     * last.
     */
    private List sourceItems;
    /**
     * Absolute positions to show when non-null; null shows every row of the page.
     */
    private List filter;
    private List hints;
    private CheckedStateCallback callback;
    private LinearLayout container;
    /**
     * Row index on the current page mapped to its EditorHolder.
     */
    private Map holders;
    private int layoutRes;
    /**
     * Height of the row built most recently by buildRow.
     */
    public int itemHeight;
    boolean lightTheme;
    Context context;
    private boolean readOnly;

    @SuppressLint(value={"UseSparseArrays"})
    public PagedEditor(CheckedStateCallback callback, Context context, LinearLayout layout) {
        String style = AppPrefs.getPageStyle(context);
        layoutRes = style.equals("vertical") ? R.layout.y74 : R.layout.t73;
        holders = new HashMap();
        this.context = context;
        container = layout;
        checked = new BitSet();
        this.callback = callback;
        // Any theme name containing "light" selects the darker name color in buildRow.
        lightTheme = AppPrefs.getTheme(context).contains("light");
        itemsPerPage = AppPrefs.getPageEntries(context);
    }

    Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int positionInPage(int position) {
        // With 20 items per page, position 25 is on page 2, so it maps to 25 - 20 = 5.
        return position - (pageOf(position) - 1) * itemsPerPage;
    }

    public void prevPage(TextView textView) {
        if (currentPage != 1) {
            // Holders are cleared so the new page's rows are inflated afresh and tagged with their
            // new positions; on page 1 nothing happens.
            holders.clear();
            currentPage--;
            updatePageLabel(textView, currentPage);
            refresh();
        }
    }

    public void updatePageLabel(TextView textView, int page) {
        String text = String.valueOf(page) + "/" + String.valueOf(getPageCount());
        textView.setText(text);
    }

    public void refreshRows() {
        container.removeAllViews();
        int filteredCount = 0;
        for (int i = 0; i < itemsOnCurrentPage(); ++i) {
            // Absolute position of row i; the filter holds absolute positions, not row indices.
            int itemPosition = (currentPage - 1) * itemsPerPage + i;
            // Under a filter, matching rows are packed at the top in order, so the view index
            // filteredCount can differ from i, and rows not in the filter are skipped.
            if (filter != null && filter.contains(itemPosition)) {
                container.addView(buildRow(i, null), filteredCount);
                ++filteredCount;
                continue;
            }
            if (filter != null) continue;
            container.addView(buildRow(i, null), i);
        }
    }

    public void refresh() {
        refreshRows();
    }

    public void enableEditing() {
        readOnly = false;
    }

    public void redraw() {
        refreshRows();
    }

    public void disableEditing() {
        readOnly = true;
    }

    public int itemsOnCurrentPage() {
        int pageCount = getPageCount();
        // On the last page the count is the remainder: 45 names at 20 per page give 3 pages, and
        // page 3 holds 45 - 40 = 5 rows. With no names, pageCount is 1 and the result is 0.
        if (currentPage == pageCount) {
            return names.size() - (pageCount - 1) * itemsPerPage;
        }
        // Earlier pages are full unless the whole list is shorter than one page.
        return sourceItems.size() < itemsPerPage ? sourceItems.size() : itemsPerPage;
    }

    public int pageOf(int itemIndex) {
        return itemIndex / itemsPerPage + 1;
    }

    public View buildRow(int rowIndex, View v) {
        TextView name;
        View rowView;
        int position = (currentPage - 1) * itemsPerPage + rowIndex;
        int fontSize = AppPrefs.getFontSize(context);
        ImageView swatch;
        EditText value;
        // A cached holder is reused when the map holds more entries than rowIndex; otherwise a row
        // is inflated and stored under rowIndex.
        if (holders.size() > rowIndex) {
            rowView = ((EditorHolder)holders.get(rowIndex)).rowView;
            name = ((EditorHolder)holders.get(rowIndex)).textView;
            swatch = ((EditorHolder)holders.get(rowIndex)).imageView;
            value = ((EditorHolder)holders.get(rowIndex)).editText;
        } else {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutRes, null);
            EditorHolder holder = new EditorHolder(this);
            holder.rowView = rowView;
            name = holder.textView = (TextView)rowView.findViewById(R.id.s271);
            swatch = holder.imageView = (ImageView)rowView.findViewById(R.id.h270);
            value = (EditText)rowView.findViewById(R.id.q181);
            holder.editText = value;
            // The tag is the absolute position, set only at inflation, which is why page and
            // filter changes clear holders.
            value.setTag(position);
            // The watcher is added only when the row is inflated, so a reused row does not gain a
            // second one.
            value.addTextChangedListener(new TextChangeWatcher(this, value));
            holders.put(rowIndex, holder);
        }
        name.setTextSize(fontSize);
        value.setTextSize(fontSize);
        SelectionClickListener cl = new SelectionClickListener(this, position, name);
        // Editable rows make the name clickable and register it for the context menu, tagged with
        // its row index; read-only rows undo both and disable the value field.
        if (!readOnly) {
            value.setEnabled(true);
            name.setOnClickListener(cl);
            name.setTag(rowIndex);
            ((Activity)context).registerForContextMenu(name);
        } else {
            value.setEnabled(false);
            name.setOnClickListener(null);
            ((Activity)context).unregisterForContextMenu(name);
        }
        String title = (String)names.get(position);
        String text = (String)values.get(position);
        name.setText(title);
        value.setText(text);
        // ARSC names starting with "#" get a swatch, parsed from the value or, when it is empty,
        // from the name; name "#ff00ff00" with an empty value shows opaque green.
        if (((StringPool)context).type == FileType.ARSC && title.startsWith("#")) {
            try {
                int color = Color.parseColor(text.equals("") ? title : text);
                value.setKeyListener(DigitsKeyListener.getInstance("0123456789#abcdefABCDEF"));
                swatch.setVisibility(View.VISIBLE);
                swatch.setImageBitmap(createColorBitmap(color, 200, 40));
                ColorPickerListener colorListener = new ColorPickerListener(this, swatch, value, position);
                swatch.setOnClickListener(new ColorSwatchClickListener(this, colorListener, color));
            }
            catch (IllegalArgumentException e) {
            }
        } else if (restrictInput) {
            InputFilter[] inputFilters = new InputFilter[]{new ByteLengthFilter(this, title)};
            value.setFilters(inputFilters);
            // When the group label reads "dynstr", only ASCII letters, digits and underscore can
            // be typed.
            if (((StringPool)context).viewHolder.groupView.getText().toString().equals("dynstr")) {
                value.setKeyListener(DigitsKeyListener.getInstance("0123456789_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
            } else {
                value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
        } else {
            swatch.setVisibility(View.GONE);
            value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        value.setHint((CharSequence)hints.get(position));
        rowView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemHeight = rowView.getMeasuredHeight();
        // Selected positions show blue names; others use light grey on dark themes and dark grey
        // on light ones.
        if (checked.get(position)) {
            name.setTextColor(Color.BLUE);
        } else if (!lightTheme) {
            name.setTextColor(Color.rgb(208, 208, 208));
        } else {
            name.setTextColor(Color.rgb(56, 56, 56));
        }
        return rowView;
    }

    public void nextPage(TextView textView) {
        int pageCount = getPageCount();
        if (currentPage != pageCount) {
            setPage(textView, ++currentPage);
        }
    }

    public void setPage(TextView textView, int newPage) {
        holders.clear();
        currentPage = newPage;
        updatePageLabel(textView, currentPage);
        refresh();
    }

    public void setFilter(List filter) {
        this.filter = filter;
        // The filter changes which row lands at which view index, so cached holders are dropped.
        holders.clear();
        redraw();
    }

    public void setData(List names, List values, List hints) {
        // Old selections are cleared because positions now refer to the new lists.
        checked.clear();
        sourceItems = names;
        this.names = names;
        this.values = values;
        this.hints = hints;
        currentPage = 1;
    }

    public int getPageOffset() {
        return (currentPage - 1) * itemsPerPage;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public void toggleChecked(int position) {
        // The bit is flipped, the whole BitSet goes to the callback, then rows are rebuilt so name
        // colors match.
        if (checked.get(position)) {
            checked.set(position, false);
            callback.onCheckedChanged(checked);
        } else if (!checked.get(position)) {
            checked.set(position, true);
            callback.onCheckedChanged(checked);
        }
        redraw();
    }

    public int getPageCount() {
        // Page of the last index: 45 names at 20 per page gives pageOf(44) = 3; no names gives
        // pageOf(-1) = 1, since integer division truncates toward zero.
        return pageOf(names.size() - 1);
    }

    public void focusEditor(int position) {
        ((EditText)container.getChildAt(position).findViewById(R.id.q181)).requestFocus();
    }
}
