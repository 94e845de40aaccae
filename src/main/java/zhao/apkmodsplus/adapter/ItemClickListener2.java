package zhao.apkmodsplus.adapter;

import android.view.View;

import zhao.apkmodsplus.Utils.ColorListener;
import zhao.apkmodsplus.Utils.ColorPicker;

/**
 * Each click builds a new ColorPicker with the owner's context and the listener and index fixed at
 * construction.
 */
class ItemClickListener2 implements android.view.View.OnClickListener {

    final PagedEditor owner;
    private final ColorListener entry;
    private final int index;

    ItemClickListener2(PagedEditor pagededitor, ColorListener mscolorlistener, int i){
        owner = pagededitor;
        entry = mscolorlistener;
        index = i;
    }

    @Override
    public void onClick(View view){
        new ColorPicker(owner.context, entry, index);
    }
}
