/*
 * Handles ArchiveInitThread's messages on the UI thread. what 0 shows the archive root in the
 * list, what 5 dismisses the ProgressDialog carried in obj, and what -1 shows the error text and
 * closes the screen when that dialog is dismissed.
 */
package zhao.apkmodsplus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class ArchiveMessageHandler extends Handler {
    final ArchiveManager owner;

    ArchiveMessageHandler(ArchiveManager owner){
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                owner.openDirectory("/");
                owner.listView.setAdapter(owner.mAdapter);
                // openInApk is read from the launching intent only after a successful load.
                owner.openInApk = owner.getIntent().getBooleanExtra("openInApk", false);
                break;
            case 5:
                ((ProgressDialog)message.obj).dismiss();
                break;
            case -1:
                final Dialog dialog = BaseActivity.showMessage(owner, (String)message.obj);
                dialog.setOnDismissListener(new ArchiveErrorDismissListener(this));
                dialog.show();
                break;
            default:
                break;
        }
    }
}
