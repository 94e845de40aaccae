/*
 * Manages the dictionary files in AppPaths.dictPath. ListDicts scans the folder, refresh pushes a
 * fresh scan into the adapter, and create, import, delete and reverse all end by changing files
 * there. newDict is the one place that lays out a new dictionary, so createDict and
 * newCorrespondence share its schema. They also share the info "name" row, which onListItemClick
 * reads back as the title. Reversing runs through DictTask with a ProgressListener, and
 * confirmations go through small listener classes that call back into this activity.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.NameComparator;
import zhao.apkmodsplus.Utils.FileBrowserDialog;
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.LocalFileEntry;
import zhao.apkmodsplus.Utils.ProgressListener;
import zhao.apkmodsplus.adapter.IconToggleAdapter;

/**
 * Lists the dictionaries (SQLite files with Words(word, explain) and info(name, value)) in
 * AppPaths.dictPath. Tapping one opens it in StringPool, or, with action "select_dictionary", returns
 * its path. The options menu creates or imports one, the context menu deletes one or makes its
 * reverse dictionary.
 */
public class DictManager extends ListActivity {
	private IconToggleAdapter dictAdapter;

	/**
	 * Returns LocalFileEntry items for regular files ending in ".db". If the folder is missing or
	 * unreadable, listFiles returns null and the list is empty.
	 */
	public static List ListDicts() {
		List items = new ArrayList();
		File[] files = new File(AppPaths.dictPath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".db")) {
					LocalFileEntry item = new LocalFileEntry();
					item.file = file;
					item.name = file.getName();
					item.path = file.toString();
					item.date = FileUtils.formatDate(file.lastModified());
					items.add(item);
				}
			}
		}
		// NameComparator orders the entries by name, ignoring case.
		Collections.sort(items, new NameComparator());
		return items;
	}

	/**
	 * Re-scans the folder on each call, so files changed by other code show up afterwards.
	 */
	void refresh() {
		dictAdapter.setEntries(ListDicts());
		dictAdapter.notifyDataSetChanged();
	}

	/**
	 * Expects a file without these tables, because CREATE TABLE fails if they already exist; that
	 * is why both callers check for the file or delete it first. The caller must close the
	 * returned database.
	 */
	private static SQLiteDatabase newDict(File file, String name) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE Words(word TEXT, explain TEXT)");
		db.execSQL("CREATE TABLE info(name TEXT, value TEXT)");
		// onListItemClick reads this row as the displayed title.
		db.execSQL("INSERT INTO info VALUES(?, ?)", new Object[] { "name", name });
		return db;
	}

	/**
	 * name is the file name (name.db), value the dictionary's title stored in info.
	 */
	void createDict(String name, String value) throws IOException {
		File file = new File(AppPaths.dictPath, name + ".db");
		// Refusing an existing file keeps newDict from meeting tables that are already there.
		if (file.exists())
			throw new IOException(file + " already exists");
		// The folder may not exist yet on first use.
		FileUtils.ensureDirectory(AppPaths.dictPath);
		newDict(file, value).close();
		refresh();
	}

	/**
	 * Writes the reverse dictionary of entry (each explain, lowercased, pointing at its word) as
	 * name_reverse.db.
	 */
	void newCorrespondence(FileEntry entry, ProgressListener listener) {
		SQLiteDatabase src = SQLiteDatabase.openDatabase(entry.path, null, SQLiteDatabase.OPEN_READONLY);
		// Only a trailing ".db" is removed, so "en.db" becomes "en_reverse.db". The old reverse
		// file is deleted so newDict starts from an empty file.
		File file = new File(AppPaths.dictPath, entry.name.replaceAll("\\.db$", "") + "_reverse.db");
		file.delete();
		// The reverse dictionary's title is its own file name.
		SQLiteDatabase dst = newDict(file, file.getName());
		Cursor cursor = src.rawQuery("SELECT word, explain FROM Words", null);
		// Used for the percentage. With no rows the loop body never runs, so a count of 0 is never
		// divided by.
		int count = cursor.getCount();
		// One transaction covers all inserts; nothing is committed unless setTransactionSuccessful
		// runs before endTransaction.
		dst.beginTransaction();
		for (int i = 1; cursor.moveToNext(); i++) {
			// The columns swap: explain (index 1), lowercased, becomes the word, and the old word
			// becomes its explain.
			dst.execSQL("INSERT INTO Words VALUES(?, ?)", new Object[] { cursor.getString(1).toLowerCase(), cursor.getString(0) });
			// i counts from 1, so the last row reports 100. With 200 rows, row 50 reports 25.
			listener.onProgress(i, i * 100 / count);
		}
		dst.setTransactionSuccessful();
		dst.endTransaction();
		cursor.close();
		src.close();
		dst.close();
	}

	@SuppressLint("InflateParams")
	private void showCreateDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dict_create, null);
		EditText name = (EditText) view.findViewById(R.id.dict_name);
		EditText value = (EditText) view.findViewById(R.id.dict_title);
		new AlertDialog.Builder(this).setTitle(R.string.dict_create).setView(view)
				.setPositiveButton(R.string.p318, new CreateDictListener(this, name, value))
				.setNegativeButton(R.string.h186, null).create().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate so it is in place before the activity builds
		// its views.
		if (AppPrefs.getTheme(this).equals("theme_old")) {
			MainSettings.setTheme(this, true);
		} else {
			MainSettings.setTheme(this, false);
		}
		super.onCreate(savedInstanceState);
		setTitle(R.string.dict_manager);
		dictAdapter = new IconToggleAdapter(null, false, this);
		dictAdapter.setEntries(ListDicts());
		setListAdapter(dictAdapter);
		// A long press on a row opens the delete and reverse menu.
		registerForContextMenu(getListView());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FileEntry entry = dictAdapter.getEntry(position);
		// In pick mode the path goes back to the caller, along with the caller's getTask flag
		// returned unchanged (false if absent).
		if ("select_dictionary".equals(getIntent().getAction())) {
			setResult(RESULT_OK, new Intent().putExtra("dictPath", entry.path)
					.putExtra("getTask", getIntent().getBooleanExtra("getTask", false)));
			finish();
			return;
		}
		String dictName = entry.name;
		// The database is opened read-only just to fetch the title; any SQLiteException keeps the
		// file name.
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(entry.path, null, SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery("SELECT value FROM info WHERE name = ?", new String[] { "name" });
			if (cursor.moveToFirst())
				dictName = cursor.getString(0);
			cursor.close();
			db.close();
		} catch (SQLiteException e) {
			// a dictionary without info keeps its file name
		}
		startActivity(new Intent(this, StringPool.class).putExtra("resourceFile", entry.path).putExtra("dictName", dictName));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 0, 0, R.string.a82);
		menu.add(0, 1, 1, R.string.dict_reverse);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		FileEntry entry = dictAdapter.getEntry(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		// Both items share one builder; only the message and the p318 action differ.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(entry.name).setNegativeButton(R.string.h186, null);
		// Item id 0 is delete and 1 is reverse, as added in onCreateContextMenu.
		if (item.getItemId() == 0)
			builder.setMessage(R.string.dict_delete_ask).setPositiveButton(R.string.p318, new DictDeleteListener(this, entry));
		else
			builder.setMessage(R.string.dict_reverse).setPositiveButton(R.string.p318, new ReverseDictListener(this, entry));
		builder.create().show();
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dict_manager, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.dict_create)
			showCreateDialog();
		else if (item.getItemId() == R.id.dict_import)
			new FileBrowserDialog(this, FileOperation.IMPORT, null, new DictOperationListener(this)).show();
		return true;
	}
}
