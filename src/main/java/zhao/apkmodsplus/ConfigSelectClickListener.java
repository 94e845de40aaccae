/*
 * Handles a choice in the config list: it shows the chosen entry from listHolder.selected in
 * configView. It then either offers to save unsaved changes, or reloads the resource with the
 * current group and config, passed in that order.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

class ConfigSelectClickListener implements DialogInterface.OnClickListener {
    final BrowserToolbarClickListener owner;

    ConfigSelectClickListener(BrowserToolbarClickListener owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike the group selector, this always passes true to the save prompt and loads with the
        // browser's own type, ignoring multiAxml.
        owner.browser.viewHolder.configView.setText(owner.browser.listHolder.selected.get(which));
        if(owner.browser.checkChanged()){
            owner.browser.showSaveDictDialog(true);
        } else {
            new ResourceTask(owner.browser, owner.browser.type)
                    .execute(owner.browser.viewHolder.groupView.getText().toString(), owner.browser.viewHolder.configView.getText().toString());
        }
    }
}
