/*
 * Background thread that lists one path's entries through the DirectoryAdapter, then posts a
 * ListUpdater to the UI thread, where Android allows views to change. The adapter's context must
 * be an Activity.
 */
package zhao.apkmodsplus.adapter;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.List;

class FileListLoader
extends Thread {
    final DirectoryAdapter owner;
    private final ProgressDialog progressDialog;
    private final String path;

    FileListLoader(DirectoryAdapter directoryAdapter, String path, ProgressDialog progressDialog) {
        owner = directoryAdapter;
        this.path = path;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        final List results = owner.listEntries(path);
        Activity activity = (Activity)owner.context;
        activity.runOnUiThread(new ListUpdater(this, results, progressDialog));
    }
}
