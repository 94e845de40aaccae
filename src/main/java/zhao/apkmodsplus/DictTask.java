/*
 * onPreExecute shows a non-cancelable dialog, doInBackground does the work picked by mode, and
 * onPostExecute dismisses it, refreshes the DictManager and shows any error text. Reverse progress
 * arrives through a DictProgressListener that calls postProgress.
 */
package zhao.apkmodsplus;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileUtils;

/**
 * Imports a dictionary or writes its reverse dictionary in the background. An empty result means success, and anything else
 * is the exception text.
 */
class DictTask extends AsyncTask<Object, Integer, String> {

	private ProgressDialog progressDialog;	
	/**
	 * A mode other than MODE_IMPORT or MODE_REVERSE does nothing in the background and returns an
	 * empty result.
	 */
	private int mode;
	final DictManager manager;
	public DictTask(DictManager pActivity, int pMode) {
		manager = pActivity;
		mode = pMode;
	}

	@Override
	protected String doInBackground(Object... args) {
		String result = "";
		try {
			switch (mode) {
			case DictTask.MODE_IMPORT:
				// Import copies the File in args[0] into the dictionary folder.
				FileUtils.copyToDirectory(
						(File) args[0], AppPaths.dictPath,
						manager, null);
				break;
			case MODE_REVERSE:
				// 进度回调接口
				DictProgressListener listener = new DictProgressListener(this);
				// args[0] must be a FileEntry in this mode.
				manager.newCorrespondence((FileEntry) args[0], listener);
				break;
			}
		} catch (Exception e) {
			result = e.toString();
		}
		return result;
	}
	
	static final int MODE_IMPORT = 1;
	static final int MODE_REVERSE = 2;

	// publishProgress is protected, so the listener reaches it through here
	void postProgress(Integer value) {
		publishProgress(value);
	}

	protected void showResult(String pResult) {
		super.onPostExecute(pResult);
		progressDialog.dismiss();
		manager.refresh();
		// The error box is skipped once the activity is finishing.
		if (!pResult.equals("") && !manager.isFinishing()) {
			BaseActivity.showMessage(manager,
					pResult).show();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgressMessage(values);
	}

	protected void updateProgressMessage(Integer... values) {
		// values[0] is appended after a colon, so 42 shows the w335 text followed by ":42".
		progressDialog.setMessage(manager.getString(R.string.w335)
				+ ":" + values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(manager);
		progressDialog.setMessage((mode == MODE_IMPORT ? manager
				.getString(R.string.m441) : manager
				.getString(R.string.w335)));
		progressDialog.setCancelable(false);
		progressDialog.show();

	}
}
