/*
 * Closes the StringPool screen after the load-error dialog shown by FileLoadTask is dismissed.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

class LoadErrorDismissListener implements DialogInterface.OnDismissListener {
    final FileLoadTask owner;

    LoadErrorDismissListener(FileLoadTask owner){
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.owner.finish();
    }
}
