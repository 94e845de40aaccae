/*
 * Loads the strings of one file type into the parallel texts, flags and keys lists of
 * pool.listHolder on a background thread, then binds them to the paged editor on the UI thread.
 * For ARSC and ELF, pending edits are written back before the lists are rebuilt for the newly
 * chosen group. executeTask returns the success string u377, an exception's text, or for
 * MULTI_AXML a group name, and showResult branches on that string. An optional third argument
 * names a SQLite database that the write-back calls receive and that showResult closes.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.tencent.bugly.crashreport.CrashReport;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.DexFileFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.LengthComparator;
import zhao.apkmodsplus.Utils.resource.entry.ListEntry;
import zhao.apkmodsplus.adapter.PagedEditor;
import lib.zip.io.ZipItem;

class ResourceTask extends AsyncTask {
    private ProgressDialog progressDialog;
    final StringPool pool;
    private FileType type;
    private SQLiteDatabase database;

    public ResourceTask(StringPool pool, FileType type) {
        this.pool = pool;
        this.type = type;
    }

    protected String executeTask(Object... arguments) {
        // Only a three-argument call opens the database. With fewer arguments it stays null, and
        // null is what replaceString and writeStrings receive.
        if (arguments.length == 3) {
            database = SQLiteDatabase.openOrCreateDatabase((String) arguments[2], null);
        }

        try {
            switch (type) {
                case DATABASE: {
                    // Argument 0 is a database file whose Words table gives one row per entry,
                    // with word as the key and explain as the text. Each row also gets an empty
                    // flag so the three lists keep equal length.
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase((String) arguments[0], null);
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery("SELECT * FROM Words", null);
                        while (cursor.moveToNext()) {
                            String key = cursor.getString(cursor.getColumnIndex("word"));
                            String text = cursor.getString(cursor.getColumnIndex("explain"));
                            pool.listHolder.texts.add(text);
                            pool.listHolder.flags.add("");
                            pool.listHolder.keys.add(key);
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                        // The cursor is checked for null because rawQuery may throw before
                        // assigning it; the database is closed in either case.
                        db.close();
                    }
                    break;
                }
                case AXML:
                    pool.mAndRes.axml.loadStrings(pool.listHolder.texts, pool.listHolder.keys);
                    pool.initList(false);
                    break;
                case ARSC:
                    // For each row, a non-empty flag is copied as newValue to the entry found by
                    // that row's key. replaceString is called for every row, flagged or not.
                    if (pool.checkChanged()) {
                        int length = pool.listHolder.texts.size();
                        String flag;

                        for (int i = 0; i < length; i++) {
                            flag = pool.listHolder.flags.get(i);
                            String text = pool.listHolder.texts.get(i);
                            if (!flag.equals(""))
                                pool.listHolder.entries.get(pool.listHolder.keys.get(i)).newValue = flag;
                            pool.mAndRes.arsc.stringEditor.replaceString(text, flag, database);
                        }

                        pool.isChanged = true;
                    }
                    // Rebuilding starts from empty lists. selected must already exist, which
                    // onPreExecute ensures for ARSC.
                    pool.listHolder.texts.clear();
                    pool.listHolder.flags.clear();
                    pool.listHolder.keys.clear();
                    pool.listHolder.selected.clear();
                    for (ListEntry entry : pool.listHolder.entries.values()) {
                        String key = entry.key;
                        String text = entry.text;
                        String group = entry.group;
                        String name = entry.name;
                        // Collects each distinct configuration name in group arguments[0] with any
                        // leading dash removed, so -en and en are both recorded once as en.
                        if (name.startsWith("-") && !pool.listHolder.selected.contains(name.substring(1))
                                && group.equals(arguments[0])) {
                            pool.listHolder.selected.add(name.substring(1));
                        } else if (!name.startsWith("-") && !pool.listHolder.selected.contains(name)
                                && group.equals(arguments[0])) {
                            pool.listHolder.selected.add(name);
                        }
                        // Lists the entries of group arguments[0] whose name, dash removed, equals
                        // arguments[1]. For example, with arguments (string, zh), an entry in
                        // group string named -zh is listed with an empty flag.
                        if (group.equals(arguments[0]) && name.startsWith("-") && name.substring(1).equals(arguments[1])) {
                            pool.listHolder.texts.add(text);
                            pool.listHolder.flags.add("");
                            pool.listHolder.keys.add(key);
                        } else if (group.equals(arguments[0]) && !name.startsWith("-") && name.equals(arguments[1])) {
                            pool.listHolder.texts.add(text);
                            pool.listHolder.flags.add("");
                            pool.listHolder.keys.add(key);
                        }
                    }
                    break;
                case ELF:
                    if (pool.listHolder.entries != null) {
                        if (pool.checkChanged()) {
                            // Writes go to the dynstr section when the rows were listed from
                            // "dynstr", otherwise to the str section.
                            if ("dynstr".equals(pool.mCurrentSection)) {
                                pool.mAndRes.elfEditor.writeStrings(pool.listHolder.texts, pool.listHolder.flags,
                                        pool.mAndRes.elfEditor.dynstrSection, database);
                            } else {
                                pool.mAndRes.elfEditor.writeStrings(pool.listHolder.texts, pool.listHolder.flags,
                                        pool.mAndRes.elfEditor.strSection, database);
                            }

                            pool.isChanged = true;
                        }
                        pool.listHolder.texts.clear();
                        pool.listHolder.flags.clear();
                        pool.listHolder.keys.clear();
                        // mCurrentSection changes only after the write above, so pending edits go
                        // to the section listed before, not to the one being opened.
                        pool.mCurrentSection = (String) arguments[0];
                        // Only texts is refilled here; flags and keys stay empty from the clears
                        // above.
                        for (ListEntry entry : pool.listHolder.entries.values()) {
                            String text = entry.text;
                            String group = entry.group;

                            if (group.equals(arguments[0]))
                                pool.listHolder.texts.add(text);
                        }
                        pool.initList(true);
                    }
                    break;
                case INSTANCE:
                    pool.openInstanceFile((String) arguments[0]);
                    break;
                case DEX:
                    DexBackedDexFile dex;
                    // Argument 0 is either a stream, read wholly into a byte array, or a file path
                    // loaded by DexFileFactory; both use the default opcodes.
                    if (arguments[0] instanceof InputStream) {
                        InputStream stream = (InputStream) arguments[0];
                        dex = new DexBackedDexFile(Opcodes.getDefault(), FileUtils.readAllBytes(stream));
                    } else {
                        dex = DexFileFactory.loadDexFile((String) arguments[0], Opcodes.getDefault());
                    }
                    pool.readDexString(pool.listHolder.texts, dex);
                    pool.initList(true);
                    break;
                case MULTI_AXML:
                    if (pool.listHolder.entries != null) {
                        pool.checkChanged();
                        // The group name in arguments[0] is returned instead of the success string
                        // so that showResult can open that group, and the result of checkChanged
                        // is not used. With no entries, the task falls through to the success
                        // string.
                        return (String) arguments[0];
                    }
            }
        } catch (Exception | OutOfMemoryError e) {
            // OutOfMemoryError is caught as well, so an oversized file comes back as a message
            // instead of escaping the task. Types with no case here, and ELF without entries,
            // reach the success string below.
            return e.toString();
        }

        return pool.getString(R.string.u377);
    }

    protected void showResult(String result) {
        progressDialog.dismiss();
        // The database opened in executeTask is closed here on the UI thread, once the background
        // work is done.
        if (database != null) {
            database.close();
        }

        // Opens the first entry whose group equals result as AXML in a new FileLoadTask. If
        // opening one entry throws, it is reported and the loop tries the next. A result that
        // names no group is an error's text, or the success string when nothing was listed, and
        // is shown or drawn below like any other type's.
        if (type == FileType.MULTI_AXML && pool.listHolder.names.contains(result)) {
            for (ListEntry entry : pool.listHolder.entries.values()) {
                String group = entry.group;
                String name = entry.text;
                try {
                    if (group.equals(result)) {
                        pool.listHolder.texts.clear();
                        pool.listHolder.flags.clear();
                        pool.listHolder.keys.clear();
                        // The entry's text, not its name, is the archive path; it serves both as
                        // mCurrentXml and as the key into getEntries.
                        pool.mCurrentXml = name;
                        SharedState.fromArchive = true;
                        SharedState.stream = pool.zipTool.openEntryStream((ZipItem) pool.zipTool.getEntries().get(name));
                        new FileLoadTask(pool, FileType.AXML).execute(new InputStream[]{SharedState.stream});

                        break;
                    }
                } catch (Exception | OutOfMemoryError e) {
                    // When either exception occurs, we dont need to show the user anything
                    CrashReport.postCatchedException(e);
                }
            }

            // Returns without the message or redraw below, leaving the cleared lists to the
            // FileLoadTask.
            return;
        }

        // Any result other than the success string is shown as a message and nothing is redrawn.
        // This includes an exception's text and a MULTI_AXML group that is not in names.
        if (!result.equals(pool.getString(R.string.u377))) {
            BaseActivity.showMessage(pool, result).show();
        } else {
            if (result.equals(pool.getString(R.string.u377)) && type == FileType.ARSC &&
                    pool.listHolder.texts.size() == 0) {
                // When the chosen configuration gave no rows, the task reruns with [DEFAULT] if
                // present, or else with the first name collected, and returns before drawing. For
                // example, config fr with selected [en, [DEFAULT]] reruns with [DEFAULT]. The list
                // is not sorted yet, so first means first in entry order.
                if (pool.listHolder.selected.size() != 0) {
                    pool.viewHolder.configView.setText(pool.listHolder.selected.contains("[DEFAULT]") ?
                            "[DEFAULT]" : pool.listHolder.selected.get(0));
                    new ResourceTask(pool, type).execute(pool.viewHolder.groupView.getText().toString(),
                            pool.viewHolder.configView.getText().toString());
                    return;
                } else {
                    // No configuration exists in the group, so the selector shows none and the
                    // empty list is drawn.
                    pool.viewHolder.configView.setText("none");
                }
            }
            // The adapter is created once and reused by later runs, so the editing mode below is
            // set again each time.
            if (pool.mAdapter == null) {
                pool.mAdapter = new PagedEditor(pool.ckCallBack, pool, pool.layout_item);
            }
            if (type == FileType.ARSC) {
                // Sorts the names offered by the configuration selector with LengthComparator.
                Collections.sort(pool.listHolder.selected, new LengthComparator());
            } else if (type == FileType.ELF) {
                pool.mAdapter.restrictInput = true;
            } else if (type == FileType.DATABASE) {
                pool.viewHolder.folderIcon.setImageResource(android.R.drawable.ic_menu_add);
            }

            if (pool.onlyRead) {
                pool.mAdapter.disableEditing();
            } else {
                pool.mAdapter.enableEditing();
            }

            pool.mAdapter.setData(pool.listHolder.texts, pool.listHolder.flags, pool.listHolder.keys);
            pool.mAdapter.redraw();
            pool.mAdapter.updatePageLabel(pool.viewHolder.nameView, 1);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Types without groups hide both selectors. ELF and multi-AXML hide only the
        // configuration selector; ARSC keeps both.
        if (type != FileType.ELF && type != FileType.ARSC && type != FileType.MULTI_AXML && !SharedState.multiAxml) {
            pool.viewHolder.configView.setVisibility(View.INVISIBLE);
            pool.viewHolder.groupView.setVisibility(View.INVISIBLE);
        }
        if (type == FileType.ELF || type == FileType.MULTI_AXML || SharedState.multiAxml) {
            pool.viewHolder.configView.setVisibility(View.INVISIBLE);
        }
        // The dialog cannot be cancelled, so it stays until showResult dismisses it.
        progressDialog = new ProgressDialog(pool);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(pool.getString(R.string.c384));
        progressDialog.show();

        if (type == FileType.ARSC) {
            // selected is created here because ListHolder leaves it null, and executeTask clears
            // it for ARSC.
            if (pool.listHolder.selected == null) {
                pool.listHolder.selected = new ArrayList<>();
            }
            // Only the first pending value is looked at here
            Iterator<String> iterator = pool.listHolder.flags.iterator();
            // For example, flags starting with new then an empty string set isChanged, while an
            // empty string then new leave it as it was.
            if (iterator.hasNext() && !iterator.next().equals("")) {
                pool.isChanged = true;
            }
        }
    }

    @Override
    protected Object doInBackground(Object... arguments) {
        // Runs on the background thread; onPostExecute passes the returned string to showResult on
        // the UI thread.
        return executeTask(arguments);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }
}
