/*
 * Lets the user browse local directories in a dialog to pick a target for a file operation on
 * source, then reports the choice to the listener. show() builds the list and buttons from the
 * action and loads the default path; each navigation reloads the same adapter and updates
 * currentDir. The confirm button reports currentDir, a tapped file reports that file, and either
 * way reset() then clears the dialog, activity and directory.
 */
package zhao.apkmodsplus.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

import zhao.apkmodsplus.R;
import zhao.apkmodsplus.BaseActivity;
import zhao.apkmodsplus.adapter.FileBrowserAdapter;

public class FileBrowserDialog implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	private Activity activity;
	private FileOperationListener callback;
	private FileOperation action;
	private FileEntry source;
	private FileBrowserAdapter adapter;
	private File currentDir;
	private boolean selectMode;
	private AlertDialog dialog;
	
	public FileBrowserDialog(Activity activity, FileOperation action, FileEntry source, FileOperationListener callback) {
		this.activity = activity;
		this.action = action;
		this.source = source;
		this.callback = callback;
	}
	
	private void loadDirectory(String path) {
		currentDir = new File(path);
		adapter.setEntries(FileUtils.listFileItems(activity, currentDir, selectMode));
		adapter.notifyDataSetChanged();
	}
	
	
	private void reset() {
		dialog = null;
		activity = null;
		currentDir = null;
		System.gc();
	}
	
	
	public void show() {
		ListView listView = new ListView(activity);
		adapter = new FileBrowserAdapter(listView, null, activity);
		listView.setOnItemClickListener(FileBrowserDialog.this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle(R.string.c333)
			.setView(listView);
					
		builder.setNegativeButton(R.string.h186, null);
		// REPLACE_ENTRY gets no confirm button, so it completes only by tapping a file.
		switch (action) {
			case REPLACE_ENTRY:
				builder.setTitle(R.string.t334);
				break;
			case COPY:
			case MULTI_COPY:
			case CUT:
			case MULTI_CUT:
			case UNCOMPRESS_T:
			case MULTI_UNCOMPRESS_T:
			case SELECT_INIT:
				selectMode = true;
				// falls through: these also get the confirm button
			case ADD:
				builder.setPositiveButton(R.string.z332, this);
				break;
		}
		
		loadDirectory(AppPrefs.getDefaultPath(activity));
		listView.setAdapter(adapter);
		
		dialog = builder.create();
		dialog.show();
	}

	
	@Override
	public void onClick(DialogInterface di, int which) {
		dialog.dismiss();
		switch (action) {
			case COPY:
			case CUT:
				// target is the directory the source already lives in
				if ((source instanceof LocalFileEntry) && ((LocalFileEntry) source)
						.file
						.getParentFile()
						.getAbsolutePath()
						.equals(currentDir.getAbsolutePath())) {
					BaseActivity
						.showMessage(activity, activity.getString(R.string.l316))
						.show();
						
					// A copy or cut into the source's own directory only shows a message; the
					// listener is not called.
					reset();
					break;
				}
				
			// Copy or cut into another directory falls through here too.
			default:
				callback.onOperation(source, currentDir, action);
				reset();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		LocalFileEntry lfe = (LocalFileEntry) adapter.getEntry(position);
		File file = lfe.file;
		
		if (lfe.name.equals("..")) {
			loadDirectory(currentDir.getParent());
		}
		else {
			if (lfe.isDirectory()) {
				// Unreadable directories are ignored and the listing stays as it is.
				if (lfe.file.canRead()) loadDirectory(lfe.path);
			}
			else {
				switch (action) {
					case COPY:
					case CUT:
						// Copy and cut ignore file taps; their target must be a directory
						// confirmed by button.
						break;
						
					default:
						// Without a listener a file tap leaves the dialog open.
						if (callback != null) {
							dialog.dismiss();
							callback.onOperation(source, file, action);
							reset();
						}
				}
			}
		}
	}
	
}
