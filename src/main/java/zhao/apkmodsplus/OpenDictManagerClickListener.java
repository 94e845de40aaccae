/*
 * Dialog button handler that opens DictManager with the select_dictionary action and the getTask
 * flag. It starts the screen for a result, which comes back to StringPool under request code 9.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.content.Intent;

class OpenDictManagerClickListener implements DialogInterface.OnClickListener {
    final StringPool owner;
    private final boolean getTaskFlag;

    OpenDictManagerClickListener(StringPool owner, boolean getTaskFlag){
        this.owner = owner;
        this.getTaskFlag = getTaskFlag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(owner, DictManager.class)
                .putExtra("getTask", getTaskFlag).setAction("select_dictionary");
        owner.startActivityForResult(intent, 9);
    }
}
