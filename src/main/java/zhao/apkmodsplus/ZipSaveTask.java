/*
 * Writes the edited AXML strings back into the archive they came from and then reloads the
 * resource view. The new bytes go into a temporary copy of the archive, the original is moved to a
 * .bak file, and the copy takes its path before pool.zipTool is reopened.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;

import zhao.apkmodsplus.Utils.ZipManager;

class ZipSaveTask extends AsyncTask
{
	private ProgressDialog progressDialog;

	final StringPool pool;

	private SQLiteDatabase db;

	ZipSaveTask(final StringPool pool)
	{
		this.pool = pool;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return saveZip(params);
	}

	protected String saveZip(Object... params)
	{
		// params[0] is the archive path, params[1] goes to writeZipWithBytes with the new bytes,
		// and a third parameter names a database handed to saveStrings.
		if (params.length == 3)
		{
			db = SQLiteDatabase.openOrCreateDatabase((String)params[2], null);
		}
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			pool.mAndRes.axml.saveStrings(pool.listHolder.texts, pool.listHolder.flags, baos, db);
			baos.close();

			final String zipPath = (String)params[0];
			//备份原压缩包
			File oFrom = new File(zipPath);
			File oTo = new File(zipPath + ".bak1");
			File backUp = new File(zipPath + ".bak");

			//写压缩包tmp文件
			pool.zipTool.writeZipWithBytes(oTo, (String)params[1], baos.toByteArray(), new NoOpProgressListener(this));
			//关闭压缩包
			pool.zipTool.close();
			//删除原来的压缩包
			oFrom.renameTo(backUp);
			// oFrom has just been moved to .bak, so this delete removes it only if it is still
			// there.
			oFrom.delete();

			//进行重命名操作
			oTo.renameTo(oFrom);
			// The old manager was closed before the renames, so a new ZipManager is opened on
			// pool.fileSrc for later edits.
			pool.zipTool = new ZipManager(pool.fileSrc, pool, null);

		}
		catch (OutOfMemoryError e)
		{
			// Failures come back as text; onSaveResult tells success apart by comparing against
			// the "Saved" string.
			return pool.getString(R.string.o379);
		}
		catch (Exception e)
		{ 
			return e.toString();
		}
		return pool.getString(R.string.b378);
	}

	protected void onSaveResult(String result)
	{
		progressDialog.dismiss();
		if (db != null)
			db.close();
		if (!result.equals(pool.getString(R.string.b378)))
		{
			BaseActivity.showMessage(pool, result).show();
		}
		else
		{
			pool.isChanged = false;
			FileType type = pool.type;
			// After a successful save the strings are reloaded with the group and config shown in
			// the view, as MULTI_AXML when SharedState.multiAxml is set.
			if (SharedState.multiAxml)
				type = FileType.MULTI_AXML;
			new ResourceTask(pool, type).execute(pool.viewHolder.groupView.getText().toString(), pool.viewHolder.configView.getText().toString());
		}
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onSaveResult((String)result);
	}

	@SuppressLint("InflateParams") @Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		progressDialog = new ProgressDialog(pool);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(pool.getString(R.string.o373));
		progressDialog.show();
	}
}
