/*
 * Reloads the directory adapter from the archive and current tree path of `owner.owner`, refreshes
 * the list and closes the progress dialog. It touches views, so it must run on the UI thread.
 */
package zhao.apkmodsplus;

import android.app.ProgressDialog;

import zhao.apkmodsplus.adapter.DirectoryAdapter;

class RefreshTreeTask implements Runnable
{
	final ArchiveLoadThread owner;
	private final ProgressDialog dialog;
	
	RefreshTreeTask(ArchiveLoadThread owner,ProgressDialog dialog)
	{
		this.owner=owner;
		this.dialog=dialog;
		
	}
	/**
	 * `mAdapter` must be a `DirectoryAdapter`, or the cast throws.
	 */
	@Override
	public void run() {
		// 刷新列表
		((DirectoryAdapter) owner.owner.mAdapter).reload(owner.owner.zipTool, owner.owner.tree.currentPath());
		owner.owner.mAdapter.notifyDataSetChanged();

		dialog.dismiss();
		
	}
	
}
