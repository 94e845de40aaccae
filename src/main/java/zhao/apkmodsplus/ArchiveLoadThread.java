/*
 * Reloads the archive on a background thread. When useZipTool is set it reopens a ZipManager on
 * the current zip path, then posts a tree refresh with the progress dialog to the UI thread.
 */
package zhao.apkmodsplus;

import android.app.ProgressDialog;

import zhao.apkmodsplus.Utils.ZipManager;

class ArchiveLoadThread extends Thread {
    private final boolean useZipTool;
    private final ProgressDialog progressDialog;
    final ArchiveManager owner;

    ArchiveLoadThread(ArchiveManager owner, boolean useZipTool, ProgressDialog progressDialog){
        this.owner = owner;
        this.useZipTool = useZipTool;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        if(useZipTool) {
            try {
                // The path is read from the existing zipTool, so zipTool must already be set. On
                // failure the exception text is shown and no refresh is posted.
                owner.zipTool = new ZipManager(owner.zipTool.getZipPath(), owner, owner.passCallBack);
            } catch(final Exception e){
                owner.runOnUiThread(new ExceptionMessageRunnable(this, e));
                return;
            }
        }
        owner.runOnUiThread(new RefreshTreeTask(this, progressDialog));
    }
}
