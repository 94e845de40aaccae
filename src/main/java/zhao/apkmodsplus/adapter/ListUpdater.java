/*
 * UI-thread step after FileListLoader: it swaps in the loaded entries, refreshes the list, closes
 * the dialog and shows "/" plus the current tree path in the title. The context must be an
 * ArchiveManager.
 */
package zhao.apkmodsplus.adapter;

import android.app.ProgressDialog;

import java.util.List;

import zhao.apkmodsplus.ArchiveManager;

class ListUpdater
implements Runnable {
    final FileListLoader loader;
    private final ProgressDialog dialog;
    private final List list;

    ListUpdater(FileListLoader fileListLoader, List list, ProgressDialog progressDialog) {
        loader = fileListLoader;
        this.list = list;
        dialog = progressDialog;
    }

    @Override
    public void run() {
        loader.owner.entries = list;
        loader.owner.notifyDataSetChanged();
        dialog.dismiss();
        ((ArchiveManager)loader.owner.context).title.setText("/" + loader.owner.tree.currentPath());
    }
}
