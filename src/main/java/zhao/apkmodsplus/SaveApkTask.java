/*
 * Writes the manifest on a background thread behind a progress dialog that cannot be cancelled,
 * then reports on the UI thread. onPreExecute shows the dialog, doInBackground calls save, and
 * onPostExecute passes the resulting message to onResult.
 */
package zhao.apkmodsplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;

class SaveApkTask extends AsyncTask<File,Void,String> {
	private ProgressDialog progressDialog;
	final PermissionManager manager;

	SaveApkTask(PermissionManager manager) {
		this.manager=manager;
	}
	@Override
	protected String doInBackground(File... files) {
		return save(files);
	}
	/**
	 * Returns an empty string on success and the exception's text on failure. The files argument
	 * is not read.
	 */
	protected String save(File... files) {
		String msg;
		try {
			manager.writeManifest();
			msg="";
		}
		catch (Exception e) {
			msg=e.toString();
		}
		return msg;
	}
	/**
	 * A non-empty message is shown and the activity stays open; only a save without error returns
	 * RESULT_OK with the apkFile extra and finishes.
	 */
	protected void onResult(String msg) {
		super.onPostExecute(msg);
		// The dialog created in onPreExecute is dismissed before either outcome is handled.
		progressDialog.dismiss();
		if (!msg.equals("")) {
			BaseActivity.showMessage(manager, msg).show();
			return;
		}
		Intent i=manager.getIntent();
		i.putExtra("apkFile", manager.apkFile);
		manager.setResult(Activity.RESULT_OK, i);
		manager.finish();
	}
	@Override
	protected void onPostExecute(String msg) {
		onResult(msg);
	}
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(manager);
		progressDialog.setMessage(manager.getString(R.string.o373));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
