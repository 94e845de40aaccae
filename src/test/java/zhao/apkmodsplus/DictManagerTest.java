/*
 * Robolectric tests that drive the DictManager list activity through its options menu, context
 * items and list taps, and check the results on disk. Each test builds small SQLite dictionaries
 * with a Words(word, explain) table and an info(name, value) table, then reads the files back to
 * check them. paths() points AppPaths.dictPath at a fresh temporary folder before every test, so
 * no dictionary survives into the next test. The main looper is paused, so the helpers idle it by
 * hand after each click, and waitUntil polls for work that finishes off the main thread, such as
 * import, loading and the reverse run.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.AppPrefs;

/**
 * In PAUSED mode, posted main-thread work runs only when a test idles the main looper, which is
 * why ok, contextItem and waitUntil all call idle().
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DictManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void paths() throws Exception {
		// The dictionaries live in a "dict" subfolder, while the default path is the temporary
		// root itself. That makes the import browser open on the root, where shared.db is created
		// later.
		AppPaths.dictPath = tmp.newFolder("dict").toString();
		AppPrefs.setDefaultPath(RuntimeEnvironment.getApplication(), tmp.getRoot().toString());
	}

	/**
	 * Pairs are read two at a time as (word, explain), so ("hello", "bonjour") inserts one row,
	 * and an odd count throws at pairs[i + 1]. The info row ('name', 'Title') is what DictManager
	 * passes on as dictName. Values are bound as parameters, so quotes in words need no escaping.
	 */
	static void dict(String path, String... pairs) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		// CREATE TABLE without IF NOT EXISTS fails on a file that already has the table, so every
		// path given must be a new file.
		db.execSQL("CREATE TABLE Words(word TEXT, explain TEXT)");
		db.execSQL("CREATE TABLE info(name TEXT, value TEXT)");
		db.execSQL("INSERT INTO info VALUES('name', 'Title')");
		for (int i = 0; i < pairs.length; i += 2)
			db.execSQL("INSERT INTO Words VALUES(?, ?)", new Object[] { pairs[i], pairs[i + 1] });
		db.close();
	}

	/**
	 * It runs at most 3000 rounds of idle plus a 10 ms sleep, about 30 seconds. The final
	 * assertion makes a timeout fail the test instead of letting it pass silently.
	 */
	static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 3000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	/**
	 * The cast requires an AlertDialog. The idle lets the button listener's posted work finish
	 * before the caller asserts anything.
	 */
	static void ok(Object dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DictManager open(Intent intent) {
		// setup() runs create, start and resume, so the list adapter is already filled when the
		// test reads it.
		return Robolectric.buildActivity(DictManager.class, intent).setup().get();
	}

	private static List<String> rows(android.app.ListActivity a) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < a.getListAdapter().getCount(); i++)
			names.add(a.getListAdapter().getItem(i).toString());
		return names;
	}

	/**
	 * onContextItemSelected is called directly with a menu info that has no target view and
	 * reports the position as both position and id. Whatever dialog it opens is then confirmed. In
	 * these tests, id 0 removes the row and id 1 starts the reverse run.
	 */
	private static void contextItem(DictManager m, int id, int position) {
		m.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		ok(ShadowDialog.getLatestDialog());
	}

	@Test
	public void mainMenuListsDictionariesSortedByName() throws Exception {
		dict(AppPaths.dictPath + "/b.db");
		dict(AppPaths.dictPath + "/A.db");
		new File(AppPaths.dictPath, "notes.txt").createNewFile();
		// The list is reached through the main screen's menu item t295. Its started intent is
		// reused, so notes.txt being left out and the name order come from that exact launch path.
		Activity main = Robolectric.buildActivity(ApkModifier.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.t295);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(List.of("A.db", "b.db"), rows(open(started)));
	}

	@Test
	public void createDeleteAndImport() throws Exception {
		DictManager m = open(new Intent());
		shadowOf(m).clickMenuItem(R.id.dict_create);
		AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.dict_name)).setText("games");
		((EditText) create.findViewById(R.id.dict_title)).setText("Games");
		ok(create);
		assertEquals(List.of("games.db"), rows(m));
		// The name field gives the file name plus ".db", and the title field is stored as the info
		// value under 'name'.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppPaths.dictPath + "/games.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT value FROM info WHERE name='name'", null);
		assertTrue(c.moveToFirst());
		assertEquals("Games", c.getString(0));
		c.close();
		assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "Words"));
		db.close();

		// This deletes row 0 after confirmation, and the list is expected to refresh to empty.
		contextItem(m, 0, 0);
		assertEquals(List.of(), rows(m));

		File outside = tmp.newFile("shared.db");
		dict(outside.toString(), "a", "b");
		// The browser's list comes from the dialog's custom view. Clicking shared.db copies it
		// into dictPath off the main thread, so the copy is awaited with waitUntil.
		shadowOf(m).clickMenuItem(R.id.dict_import);
		AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) shadowOf(browser).getView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals("shared.db"))
				list.performItemClick(null, i, i);
		waitUntil(() -> rows(m).equals(List.of("shared.db")));
	}

	@Test
	public void emptyNameGivesTheMessage() {
		DictManager m = open(new Intent());
		shadowOf(m).clickMenuItem(R.id.dict_create);
		ok(ShadowDialog.getLatestDialog());
		// With both fields empty, OK shows message h438, and the check below proves no file named
		// just ".db" was written.
		assertEquals(m.getString(R.string.h438), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(new File(AppPaths.dictPath, ".db").exists());
	}

	@Test
	public void tapOpensTheDictionaryInTheStringEditor() throws Exception {
		dict(AppPaths.dictPath + "/fr.db", "hello", "bonjour");
		DictManager m = open(new Intent());
		// A tap with no extras opens StringPool on the file, passing the info title as dictName.
		shadowOf(m.getListView()).performItemClick(0);
		Intent started = shadowOf(m).getNextStartedActivity();
		assertEquals(AppPaths.dictPath + "/fr.db", started.getStringExtra("resourceFile"));
		assertEquals("Title", started.getStringExtra("dictName"));
		StringPool pool = Robolectric.buildActivity(StringPool.class, started).setup().get();
		// StringPool loads the words in the background, and keys and texts are parallel lists, so
		// the explanation is found at the same index as its word.
		waitUntil(() -> pool.listHolder != null && pool.listHolder.keys.contains("hello"));
		assertEquals("bonjour", pool.listHolder.texts.get(pool.listHolder.keys.indexOf("hello")));
	}

	@Test
	public void runMakesTheReverseDictionaryWithProgress() throws Exception {
		// The reverse run swaps word and explain and lowercases the new words, so "Bonjour" comes
		// back as the word "bonjour" with "hello" as its explanation. The output file is written
		// as fr_reverse.db.
		dict(AppPaths.dictPath + "/fr.db", "hello", "Bonjour", "cat", "chat");
		DictManager m = open(new Intent());
		contextItem(m, 1, 0);
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		// replaceAll(":.*", "") keeps only the text before the first colon, so a message such as
		// "X: 1/2" becomes "X" and only the fixed prefix is compared.
		assertEquals(m.getString(R.string.w335), shadowOf((android.app.ProgressDialog) progress).getMessage().toString().replaceAll(":.*", ""));
		waitUntil(() -> rows(m).size() == 2 && !progress.isShowing());
		assertEquals(List.of("fr.db", "fr_reverse.db"), rows(m));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppPaths.dictPath + "/fr_reverse.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT word, explain FROM Words ORDER BY word", null);
		assertTrue(c.moveToFirst());
		assertEquals("bonjour", c.getString(0));
		assertEquals("hello", c.getString(1));
		assertEquals(2, c.getCount());
		c.close();
		db.close();
	}

	@Test
	public void pickForTheStringEditorReturnsThePath() throws Exception {
		dict(AppPaths.dictPath + "/fr.db");
		StringPool pool = Robolectric.buildActivity(StringPool.class, new Intent().putExtra("resourceFile", AppPaths.dictPath + "/fr.db")).setup().get();
		// With true, the listener starts DictManager for a result with request code 9. A tap there
		// then returns RESULT_OK with dictPath and getTask set, and finishes instead of opening
		// the editor.
		new OpenDictManagerClickListener(pool, true).onClick(null, 0);
		ShadowActivity.IntentForResult asked = shadowOf(pool).getNextStartedActivityForResult();
		assertEquals(9, asked.requestCode);
		DictManager m = open(asked.intent);
		shadowOf(m.getListView()).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		assertEquals(AppPaths.dictPath + "/fr.db", shadowOf(m).getResultIntent().getStringExtra("dictPath"));
		assertTrue(shadowOf(m).getResultIntent().getBooleanExtra("getTask", false));
		assertTrue(m.isFinishing());
	}
}
