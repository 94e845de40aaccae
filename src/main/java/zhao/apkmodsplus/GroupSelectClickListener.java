/*
 * Handles a choice in the group list: it shows the chosen name from listHolder.names in groupView.
 * It then either offers to save unsaved changes, or reloads with the new group and the current
 * config.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

class GroupSelectClickListener implements DialogInterface.OnClickListener {
    final BrowserToolbarClickListener owner;

    GroupSelectClickListener(BrowserToolbarClickListener owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.browser.viewHolder.groupView.setText(owner.browser.listHolder.names.get(which));
        // With unsaved changes, the user is asked to save before switching. Otherwise the chosen
        // entry is loaded, as MULTI_AXML when multiAxml is set.
        if(owner.browser.checkChanged()){
            // The save prompt receives true only when multiAxml is off.
            owner.browser.showSaveDictDialog(!SharedState.multiAxml);
        } else {
            new ResourceTask(owner.browser, SharedState.multiAxml ? FileType.MULTI_AXML : owner.browser.type)
                    .execute(owner.browser.viewHolder.groupView.getText().toString(), owner.browser.viewHolder.configView.getText().toString());
        }
    }
}
