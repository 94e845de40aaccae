/*
 * Saves an edited string pool on a background thread and closes the StringPool activity once
 * saving succeeds. onPreExecute shows a non-cancelable progress dialog, runSave writes the result
 * according to pool.type, and onSaveResult dismisses the dialog, closes any database runSave
 * opened, and either shows the error text or finishes the activity. The background step reports
 * success or failure only as a string, and the UI step tells them apart by comparing it with the
 * same resource string.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import zhao.apkmodsplus.Utils.resource.entry.ListEntry;

class FileSaveTask extends AsyncTask
{
	private ProgressDialog progressDialog;
	final StringPool pool;
	/**
	 * Optional database opened in the background step and closed on the UI thread in onSaveResult;
	 * it stays null unless two parameters are given.
	 */
	private SQLiteDatabase db;
	FileSaveTask(final StringPool pool)
	{
		super();
		this.pool = pool;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return runSave(params);
	}

	protected String runSave(Object... params)
	{
		// params[0] is the output path; a second parameter is a database path whose handle is
		// passed to the DEX, ELF, ARSC and AXML writers.
		if (params.length == 2)
		{
			db = SQLiteDatabase.openOrCreateDatabase((String)params[1], null);
		}
		try
		{
			switch (pool.type)
			{
				case DEX:
					pool.writeDexString((String)params[0], db);
					break;
				case ELF:
					pool.writeELFString((String)params[0], db);
					break;
				case ARSC:
					// flags runs parallel to texts and keys. An empty translation leaves
					// its entry unchanged, and entries are looked up by key.
					int len = pool.listHolder.texts.size();
					for (int i = 0;i < len;i++)
					{
						String newText = pool.listHolder.flags.get(i);
						String oldKey = pool.listHolder.keys.get(i);
						if (!newText.equals(""))
						{
							ListEntry entry = pool.listHolder.entries.get(oldKey);
							entry.newValue = newText;
						}
					}
					// When SharedState.fromArchive is set, the result goes to ArchiveManager.data in
					// memory instead of a file.
					if (!SharedState.fromArchive)
					{
						File oFile = new File((String)params[0]);
						FileOutputStream fos = new FileOutputStream(oFile);
						try
						{
							pool.mAndRes.arsc.saveEntries(fos, pool.listHolder.entries, db);
						}
						finally
						{
							fos.close();
						}
					}
					else
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						pool.mAndRes.arsc.saveEntries(baos, pool.listHolder.entries, db);
						baos.close();
						ArchiveManager.data = baos.toByteArray();
					}
					break;
				case AXML:
					if (!SharedState.fromArchive)
					{
						FileOutputStream os = new FileOutputStream((String)params[0]);
						try
						{
							pool.mAndRes.axml.saveStrings(pool.listHolder.texts, pool.listHolder.flags, os, db);
						}
						finally
						{
							os.close();
						}
					}
					else
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						pool.mAndRes.axml.saveStrings(pool.listHolder.texts, pool.listHolder.flags, baos, db);
						baos.close();
						ArchiveManager.data = baos.toByteArray();
					}
					break;
				case DATABASE:
					// The DATABASE case writes to a new database at params[0] and never uses db;
					// creating the Words table throws if the file already has one, and that
					// message becomes the result.
					SQLiteDatabase newDB = SQLiteDatabase.openOrCreateDatabase((String)params[0], null);
					try
					{
						newDB.execSQL("create table Words(word TEXT not null , explain TEXT not null)");

						// id walks flags and texts alongside keys, so all three
						// share one order. An empty explanation falls back to the original.
						Iterator<String> iterator = pool.listHolder.keys.iterator();
						int id = 0;
						while (iterator.hasNext())
						{
							String word = iterator.next();
							String explain = pool.listHolder.flags.get(id);
							if (explain.equals(""))
								explain = pool.listHolder.texts.get(id);

							ContentValues cv = new ContentValues();
							cv.put("word", word);
							cv.put("explain", explain);
							newDB.insert("Words", null, cv);

							id++;
						}

						// info receives a single row whose value is pool.dictName.
						newDB.execSQL("create table info(name TEXT not null , value TEXT not null)");
						ContentValues cv = new ContentValues();
						cv.put("name", "name");
						cv.put("value", pool.dictName);
						newDB.insert("info", null, cv);
					}
					finally
					{
						newDB.close();
					}
					break;
			}
		}
		catch (OutOfMemoryError e)
		{
			// OutOfMemoryError is an Error, not an Exception, so without this clause it would
			// escape the task; here it becomes a resource message.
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
		// Success is recognized only by equality with the string runSave returns on success, so
		// both must use the same resource.
		if (!result.equals(pool.getString(R.string.b378)))
		{
			BaseActivity.showMessage(pool, result).show();
		}
		else
		{
			// Clearing isChanged before finish marks the edits as saved.
			pool.isChanged = false;
			// RESULT_OK is returned only after an in-memory save; a direct file save returns
			// RESULT_CANCELED.
			if (SharedState.fromArchive)
			{
				pool.setResult(Activity.RESULT_OK, pool.getIntent());
				pool.finish();
			}
			else
			{
				pool.setResult(Activity.RESULT_CANCELED, pool.getIntent());
				pool.finish();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// runSave always returns a String, so this cast holds.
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
