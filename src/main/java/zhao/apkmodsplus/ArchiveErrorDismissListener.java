/*
 * Closes the archive screen once the load-error dialog is dismissed, reaching the activity through
 * the handler's owner.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

class ArchiveErrorDismissListener implements DialogInterface.OnDismissListener {
    final ArchiveMessageHandler owner;

    ArchiveErrorDismissListener(ArchiveMessageHandler owner){
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.owner.finish();
    }
}
