/*
 * Opens an archive in a background ArchiveInitThread, lists its folders through the shared adapter
 * and PathTree, and sends every edit through worker tasks or dialogs that report back to this
 * activity. Extract, replace and add go through FileBrowserDialog with one shared
 * ArchiveOperationListener. Delete, rename and paste go through confirm dialogs, and opening an
 * entry runs ArchiveTask. Text-resource entries (.arsc, .xml, .dex) make a round trip through
 * StringPool: the stream goes out in SharedState, and the edited bytes come back in data and are
 * written with REPLACE_ENTRY_BYTE on request code 8. isChanged decides whether leaving asks to
 * save, and cutPending and lastChecked hold a cut until it is pasted.
 */
package zhao.apkmodsplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.EntryInfo;
import zhao.apkmodsplus.Utils.FileBrowserDialog;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.ZipManager;
import zhao.apkmodsplus.adapter.PathTree;

/**
 * Browses and edits the inside of a zip, jar or apk. Started with the extras "Path" (the archive) and
 * "openInApk" (an apk: saving signs it when auto-sign is on).
 */
public class ArchiveManager extends BaseActivity {

	/** Bytes of an entry edited in StringPool, written back by REPLACE_ENTRY_BYTE. */
	public static byte[] data;
	/**
	 * Used to open entry streams and to report the archive's path to StringPool.
	 */
	ZipManager zipTool;
	/**
	 * Folder stack of the listing. currentPath() is empty at the archive's root, which
	 * onBackPressed uses to choose between going up and leaving.
	 */
	PathTree tree;
	/**
	 * When true, leaving from the root asks whether to save (SaveZipListener) or discard
	 * (FinishClickListener).
	 */
	boolean isChanged;
	boolean openInApk;
	/** The single entry waiting to be pasted; null while a cut of the checked entries waits. */
	EntryInfo lastChecked;
	private boolean cutPending;
	/**
	 * One listener shared by the extract, replace and add dialogs.
	 */
	private final ArchiveOperationListener opListener = new ArchiveOperationListener(this);

	@Override
	protected void init(Object... args) {
		super.init(args);
		setTitle(new File((String) args[0]).getName());
		// The user cannot dismiss this dialog. It is passed, together with a handler, to
		// ArchiveInitThread, which takes over from here.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.b486));
		dialog.setCancelable(false);
		dialog.show();
		new ArchiveInitThread(this, dialog, new ArchiveMessageHandler(this), args).start();
	}

	/** "/" goes to the root, "pop" up one folder, "refresh" stays, a name ending in "/" enters it. */
	final void openDirectory(String command) {
		// The folder stack is static and would otherwise keep the depth of the last archive.
		if (command.equals("/")) while (tree.popDir() != null);
		// After the loop popDir has returned null, so the stack is empty, and the command goes to
		// the adapter unchanged.
		mAdapter.onPathChanged(command);
	}

	/** Ends a pending cut once it is pasted. */
	final void clearAllMenu() {
		lastChecked = null;
		cutPending = false;
		// Re-runs onPrepareOptionsMenu, which hides the paste item now that cutPending is false.
		invalidateOptionsMenu();
	}

	/** reopen after the file was rewritten (add, replace); otherwise the in-memory edits are listed again. */
	@Override
	protected void refresh(boolean reopen) {
		// Same blocking progress dialog as init; the thread receives reopen unchanged.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.b486));
		dialog.setCancelable(false);
		dialog.show();
		new ArchiveLoadThread(this, reopen, dialog).start();
	}

	@Override
	protected void createClickMenu(FileEntry entry, ContextMenu menu) {
		// Menu item ids are the indexes into titles, and showClickMenu switches on the same index:
		// 0 extract, 1 delete, 2 rename, 3 cut, 4 replace, 5 open. Reordering this array changes
		// what each case does.
		int[] titles = {R.string.archive_extract, R.string.a82, R.string.t320, R.string.archive_cut,
				R.string.archive_replace, R.string.archive_open};
		// Example: with three rows checked and a file pressed, i = 2, 4 and 5 are skipped, leaving
		// extract, delete and cut. For one folder outside select mode, 4 and 5 drop out, leaving 0
		// to 3.
		for (int i = 0; i < titles.length; i++) {
			// With several entries checked only extract, delete and cut remain; folders can't be
			// replaced or opened.
			if (selectMode && selectedCount != 1 && (i == 2 || i > 3)) continue;
			if (i > 3 && entry.isDirectory()) continue;
			menu.add(0, i, i, titles[i]);
		}
	}

	@Override
	protected void showClickMenu(FileEntry entry, int index) {
		// Several checked rows count as multi. One checked row, or no select mode, acts on entry
		// alone.
		boolean multi = selectMode && selectedCount != 1;
		switch (index) {
			case 0:
				new FileBrowserDialog(this, multi ? FileOperation.MULTI_UNCOMPRESS_T : FileOperation.UNCOMPRESS_T, entry, opListener).show();
				break;
			case 1:
				// The p318 button runs ArchiveDeleteListener for this entry; h186 only closes the
				// dialog.
				new AlertDialog.Builder(this).setMessage(R.string.v337).setNegativeButton(R.string.p318, new ArchiveDeleteListener(this, (EntryInfo) entry)).setPositiveButton(R.string.h186, null).create().show();
				break;
			case 2:
				EditText ed = new EditText(this);
				// The field starts with the current name, and ArchiveRenameListener reads it when
				// p318 is pressed.
				ed.setText(entry.name);
				new AlertDialog.Builder(this).setTitle(R.string.t320).setView(ed).setNegativeButton(R.string.p318, new ArchiveRenameListener(this, ed, (EntryInfo) entry)).setPositiveButton(R.string.h186, null).create().show();
				break;
			case 3:
				// A cut of the checked entries keeps them in file_checked and leaves select mode, so
				// the folders can be entered to pick the target.
				lastChecked = multi ? null : (EntryInfo) entry;
				if (multi) {
					getMultipleCheckedItem();
					unSelectedAll();
				}
				// cutPending keeps the paste item visible (see onPrepareOptionsMenu) until
				// clearAllMenu ends the cut.
				cutPending = true;
				invalidateOptionsMenu();
				break;
			case 4:
				// Opens the picker for the device file that takes this entry's place.
				new FileBrowserDialog(this, FileOperation.REPLACE_ENTRY, entry, opListener).show();
				break;
			case 5:
				// AppPaths.dataPath is given to ArchiveTask as its work folder.
				new ArchiveTask(this, FileOperation.OPEN_INZIP, entry, AppPaths.dataPath).start();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView av, View view, int pos, long id) {
		EntryInfo e = (EntryInfo) mAdapter.getEntry(pos);
		// The ".." row only moves up, and does nothing while rows are being checked.
		if (e.name.equals("..")) {
			if (!selectMode) openDirectory("pop");
			return;
		}
		if (selectMode) {
			// In select mode a tap only toggles the row's check.
			mAdapter.toggleSelection(pos);
			return;
		}
		if (e.isDirectory()) {
			// The trailing "/" is what openDirectory treats as entering a folder.
			openDirectory(e.name + "/");
		} else if (e.name.endsWith(".arsc") || e.name.endsWith(".xml") || e.name.endsWith(".dex")) {
			try {
				// StringPool reads the entry from SharedState and hands the edited bytes back in data.
				SharedState.stream = zipTool.openEntryStream(e.entry);
				SharedState.fromArchive = true;
				Bundle bd = new Bundle();
				bd.putString("resourceFile", e.path);
				bd.putString("Path", zipTool.getZipPath());
				// Request code 8 is matched in onActivityResult to write the result back.
				startActivityForResult(new Intent(this, StringPool.class).putExtras(bd), 8);
			} catch (Exception ex) {
				// If the entry stream cannot be opened, the error is shown as a message and
				// StringPool is not started.
				showMessage(this, ex.toString()).show();
			}
		} else {
			// Any other file is opened through ArchiveTask, the same way as the context menu's
			// open item.
			new ArchiveTask(this, FileOperation.OPEN_INZIP, e, AppPaths.dataPath).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a RESULT_OK from the StringPool request writes back. resourceFile names the entry
		// that the bytes in data replace.
		if (requestCode == 8 && resultCode == RESULT_OK)
			new ArchiveTask(this, FileOperation.REPLACE_ENTRY_BYTE, intent.getStringExtra("resourceFile")).start();
	}

	/** Adds a device file or folder into the current folder of the archive. */
	@Override
	public void onClick(View v) {
		// No entry is passed because nothing is replaced; opListener receives the picked file.
		new FileBrowserDialog(this, FileOperation.ADD, null, opListener).show();
	}

	@Override
	public void onBackPressed() {
		// Back unwinds in this order: leave select mode, go up one folder, then leave the archive.
		// While progress_view is showing and neither of the first two applies, back does nothing.
		if (selectMode) {
			unSelectedAll();
		} else if (main_view.getVisibility() == View.VISIBLE && !tree.currentPath().equals("")) {
			openDirectory("pop");
		} else if (progress_view.getVisibility() != View.VISIBLE) {
			if (isChanged)
				new AlertDialog.Builder(this).setMessage(R.string.archive_save_changes).setPositiveButton(R.string.archive_save, new SaveZipListener(this)).setNegativeButton(R.string.archive_discard, new FinishClickListener(this)).create().show();
			else
				finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.archive_manager, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The paste item is visible only between a cut and clearAllMenu.
		menu.findItem(R.id.archive_paste).setVisible(cutPending);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.q290:
				// The add item reuses onClick, which ignores its view argument.
				onClick(null);
				break;
			case R.id.archive_paste:
				// ArchiveCutListener runs the paste into the current folder when p318 is pressed.
				new AlertDialog.Builder(this).setMessage(R.string.archive_paste_here).setPositiveButton(R.string.p318, new ArchiveCutListener(this)).setNegativeButton(R.string.h186, null).create().show();
				break;
			case R.id.archive_select_all:
				// Toggles only rows not yet checked, skipping "..", so rows already checked are
				// not cleared. A null isChecked means nothing is checked yet, so every row is
				// toggled.
				for (int i = 0; i < mAdapter.getCount(); i++)
					if (!mAdapter.getEntry(i).name.equals("..") && (isChecked == null || !isChecked.get(i)))
						mAdapter.toggleSelection(i);
				break;
			case R.id.archive_select_none:
				// With no check set there is nothing to clear.
				if (isChecked != null) unSelectedAll();
				break;
		}
		return true;
	}
}
