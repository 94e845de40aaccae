/*
 * Starts the string editor activity on real files: a resources table and a manifest from the
 * resource APK, the APK itself, a dex assembled from smali, a shared library compiled with gcc,
 * and SQLite dictionaries. Each test opens the screen with the resourceFile extra, waits for
 * loading to end, edits rows through their text fields, saves through the back button and its
 * dialogs, and reads the written file back with AxmlEditor, dexlib2 or SQLite. Helpers find rows
 * by text across pages, drive the context menu, and wait for background work by idling the paused
 * main looper.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zhao.apkmodsplus.Utils.res.editor.AxmlEditor;

/** The string editor started with the extra "resourceFile", on files made from the build's outputs. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StringPoolTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * SharedState's fields are static and outlive a test in the same JVM, so they are cleared
	 * before each one; StringModelTest calls this too.
	 */
	@Before
	public void clearSharedState() {
		SharedState.stream = null;
		SharedState.fromArchive = SharedState.multiAxml = false;
	}

	/**
	 * The APK path comes from test_config.properties on the test classpath.
	 */
	static File resourceApk() throws Exception {
		Properties config = new Properties();
		try (InputStream in = StringPoolTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		return new File(config.getProperty("android_resource_apk"));
	}

	static byte[] entry(String name) throws Exception {
		try (ZipFile zip = new ZipFile(resourceApk())) {
			return zip.getInputStream(zip.getEntry(name)).readAllBytes();
		}
	}

	/**
	 * Unlike TemporaryFolder.newFile, this overwrites a file of the same name.
	 */
	File file(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	/**
	 * Wraps the given smali lines in a static method f of class A with one register, so the lines
	 * may use v0; assembly must succeed, and the dex is written as classes.dex in the temporary
	 * folder.
	 */
	File dex(String smali) throws Exception {
		File src = file("A.smali", (".class public LA;\n.super Ljava/lang/Object;\n.method public static f()V\n"
				+ "    .registers 1\n" + smali + "    return-void\n.end method\n").getBytes("UTF-8"));
		SmaliOptions options = new SmaliOptions();
		options.outputDexFile = new File(tmp.getRoot(), "classes.dex").toString();
		assertTrue(Smali.assemble(options, src.toString()));
		return new File(options.outputDexFile);
	}

	/**
	 * Idles and sleeps 20 ms up to 1500 times, then idles once more so that work posted just as
	 * the condition became true also runs before the assertion.
	 */
	static void settle(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Loading and saving show a ProgressDialog; while it is the latest dialog and showing, work is
	 * still going on.
	 */
	static boolean busy() {
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
	}

	static StringPool open(File f) throws Exception {
		return open(new Intent().putExtra("resourceFile", f.toString()).putExtra("dictName", "mydict"));
	}

	static StringPool open(Intent intent) throws Exception {
		StringPool pool = Robolectric.buildActivity(StringPool.class, intent).setup().get();
		// Loading is over once mAdapter exists and no progress dialog is showing.
		settle(() -> pool.mAdapter != null && !busy());
		return pool;
	}

	/**
	 * Only the rows of the page on screen are children of u273, so this reads one page.
	 */
	static List<String> rows(StringPool pool) {
		List<String> rows = new ArrayList<>();
		LinearLayout list = pool.findViewById(R.id.u273);
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.s271)).getText().toString());
		return rows;
	}

	static EditText editor(StringPool pool, String text) {
		// Moves to the page holding the first row with this text, so that the row is among the
		// visible children.
		pool.mAdapter.setPage(pool.viewHolder.nameView, pool.mAdapter.pageOf(pool.listHolder.texts.indexOf(text)));
		LinearLayout list = pool.findViewById(R.id.u273);
		return list.getChildAt(rows(pool).indexOf(text)).findViewById(R.id.q181);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks a button of the latest dialog, then runs the work it posts.
	 */
	static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Back, OK on "save changes?", then the dictionary prompt's Cancel: saves without a dictionary. */
	static void save(StringPool pool) throws Exception {
		pool.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_NEGATIVE);
		settle(pool::isFinishing);
	}

	/**
	 * Collects the reference of every instruction that has one, across all methods; for
	 * const-string that is the string itself.
	 */
	static List<String> dexStrings(File f) throws Exception {
		List<String> result = new ArrayList<>();
		for (ClassDef c : new DexBackedDexFile(Opcodes.getDefault(), Files.readAllBytes(f.toPath())).getClasses())
			for (Method m : c.getMethods())
				for (Instruction i : m.getImplementation().getInstructions())
					if (i instanceof ReferenceInstruction)
						result.add(((ReferenceInstruction) i).getReference().toString());
		return result;
	}

	/**
	 * RoboMenu is not a ContextMenu, so a proxy forwards each call to it; the items
	 * onCreateContextMenu adds land in the RoboMenu, and MenuChoice picks from them by index.
	 */
	static MenuChoice menu(StringPool pool, String row) {
		RoboMenu menu = new RoboMenu(pool);
		ContextMenu cm = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
				new Class[] {ContextMenu.class}, (p, m, a) -> m.invoke(menu, a));
		TextView label = ((LinearLayout) pool.findViewById(R.id.u273)).getChildAt(rows(pool).indexOf(row)).findViewById(R.id.s271);
		pool.onCreateContextMenu(cm, label, null);
		return new MenuChoice(pool, menu);
	}

	static class MenuChoice {
		final StringPool pool;
		final RoboMenu menu;
		MenuChoice(StringPool pool, RoboMenu menu) { this.pool = pool; this.menu = menu; }
		/**
		 * Selects item i as if it had been tapped.
		 */
		void choose(int i) { pool.onContextItemSelected(menu.getItem(i)); }
	}

	@Test
	public void arscListsValuesByTypeAndConfiguration() throws Exception {
		StringPool pool = open(file("resources.arsc", entry("resources.arsc")));
		// A resources table opens on type "string" and configuration "[DEFAULT]", and the
		// configuration list starts with "[DEFAULT]".
		assertEquals("string", ((TextView) pool.findViewById(R.id.s280)).getText().toString());
		assertEquals("[DEFAULT]", ((TextView) pool.findViewById(R.id.j281)).getText().toString());
		assertTrue(pool.listHolder.texts.contains("String editor"));
		pool.findViewById(R.id.j281).performClick();
		assertEquals("[DEFAULT]", dialog().getListView().getAdapter().getItem(0));
		pool.findViewById(R.id.s280).performClick();
		// Choosing "layout" loads again in the background; layout values are file paths.
		shadowOf(dialog()).clickOnItem(pool.listHolder.names.indexOf("layout"));
		settle(() -> !busy());
		assertEquals("layout", ((TextView) pool.findViewById(R.id.s280)).getText().toString());
		assertTrue(rows(pool).contains("res/layout/v75.xml"));
	}

	@Test
	public void binaryXmlListsStringsWithAttributeNames() throws Exception {
		StringPool pool = open(file("AndroidManifest.xml", entry("AndroidManifest.xml")));
		int i = pool.listHolder.texts.indexOf("zhao.apkmodsplus");
		// Keys are attribute names; android attributes carry their namespace URI before a colon,
		// and package has none.
		assertEquals("package", pool.listHolder.keys.get(i)); // each attribute's own namespace, here none
		assertEquals("package", editor(pool, "zhao.apkmodsplus").getHint().toString());
		assertEquals("http://schemas.android.com/apk/res/android:versionName", pool.listHolder.keys.get(pool.listHolder.texts.indexOf("1.0")));
		// For a single binary XML file the type selector is hidden.
		assertEquals(View.INVISIBLE, pool.findViewById(R.id.s280).getVisibility());
	}

	@Test
	public void apkXmlFilesOpenOneAtATimeAndSaveIntoTheApk() throws Exception {
		File apk = file("app.apk", Files.readAllBytes(resourceApk().toPath()));
		StringPool pool = open(apk);
		// An APK opens on its manifest, and the s280 selector lists the XML files inside.
		assertEquals("AndroidManifest.xml", ((TextView) pool.findViewById(R.id.s280)).getText().toString());
		editor(pool, "zhao.apkmodsplus").setText("zhao.apkmodsplus.copy");
		pool.findViewById(R.id.s280).performClick();
		shadowOf(dialog()).clickOnItem(pool.listHolder.names.indexOf("res/layout/b72.xml"));
		// Switching files saves the edit, and the negative press declines the dictionary prompt;
		// the APK is rewritten, with a .bak copy beside it.
		press(DialogInterface.BUTTON_NEGATIVE);
		settle(() -> !busy() && "res/layout/b72.xml".equals(pool.mCurrentXml));
		assertTrue(new File(apk + ".bak").exists());
		try (ZipFile zip = new ZipFile(apk)) {
			List<String> strings = new ArrayList<>();
			AxmlEditor.parse(zip.getInputStream(zip.getEntry("AndroidManifest.xml"))).readStrings(strings);
			assertTrue(strings.contains("zhao.apkmodsplus.copy"));
		}
	}

	@Test
	public void dexConstStringsAreEditedAndSaved() throws Exception {
		// The smali escape gives the second string a real newline; its row shows it escaped as a
		// backslash and "n", while the saved dex still holds the newline.
		File dex = dex("    const-string v0, \"hello\"\n    const-string v0, \"keep\\nme\"\n");
		StringPool pool = open(dex);
		assertTrue(rows(pool).contains("keep\\nme"));
		editor(pool, "hello").setText("bye");
		save(pool);
		assertTrue(new File(dex + ".bak").exists());
		List<String> strings = dexStrings(dex);
		assertTrue(strings.contains("bye"));
		assertTrue(strings.contains("keep\nme"));
		// "hello" is gone because its only use was replaced.
		assertFalse(strings.contains("hello"));
	}

	@Test
	public void elfStringsAreReplacedInPlaceWithinTheirLengthAndSection() throws Exception {
		File c = file("lib.c", "const char *bar_total_price(void) { return \"rodata text\"; }\n".getBytes());
		File f = new File(tmp.getRoot(), "lib.so");
		// Needs gcc on the PATH; the library exports bar_total_price and holds a rodata string.
		assertEquals(0, new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", f.toString(), c.toString()).inheritIO().start().waitFor());
		byte[] before = Files.readAllBytes(f.toPath());
		StringPool pool = open(f);
		// A shared library opens on its dynstr section.
		assertEquals("dynstr", ((TextView) pool.findViewById(R.id.s280)).getText().toString());
		EditText row = editor(pool, "bar_total_price");
		row.setText("abcdefghijklmnopqrstuvwxyz");
		// The field caps input at the original's 15 characters, so 26 letters become
		// "abcdefghijklmno".
		assertEquals("abcdefghijklmno", row.getText().toString());
		row.setText("bar_total_cost");
		pool.findViewById(R.id.s280).performClick(); // switch to rodata, listing it without a dictionary
		shadowOf(dialog()).clickOnItem(pool.listHolder.names.indexOf("rodata"));
		press(DialogInterface.BUTTON_NEGATIVE);
		settle(() -> !busy());
		assertEquals(List.of("rodata text"), pool.listHolder.texts);
		save(pool);
		byte[] after = Files.readAllBytes(f.toPath());
		// ELF strings are replaced in place: the file keeps its length and only the 15 bytes at
		// the first "bar_total_price" change, the 14-character replacement padded with a zero
		// byte.
		assertEquals(before.length, after.length);
		int at = new String(before, "ISO-8859-1").indexOf("bar_total_price");
		for (int i = 0; i < before.length; i++)
			if (i < at || i >= at + 15)
				assertEquals(before[i], after[i]);
		assertEquals("bar_total_cost\0", new String(after, at, 15, "ISO-8859-1"));
	}

	/**
	 * Builds a dictionary: a Words table with word and explain columns, filled from the pairs in
	 * order.
	 */
	File words(String name, String... pairs) {
		File f = new File(tmp.getRoot(), name);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
		db.execSQL("create table Words(word TEXT not null , explain TEXT not null)");
		for (int i = 0; i < pairs.length; i += 2)
			db.execSQL("insert into Words values(?, ?)", new Object[] {pairs[i], pairs[i + 1]});
		db.close();
		return f;
	}

	/**
	 * Reads each row back as "word=explain", in the table's row order.
	 */
	static List<String> rowsOf(File db) {
		List<String> result = new ArrayList<>();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
		Cursor c = d.rawQuery("SELECT word, explain FROM Words", null);
		while (c.moveToNext())
			result.add(c.getString(0) + "=" + c.getString(1));
		c.close();
		d.close();
		return result;
	}

	@Test
	public void dictionaryRowsAreAddedDeletedEditedAndSaved() throws Exception {
		File db = words("my.db", "apple", "pomme", "cat", "chat");
		StringPool pool = open(db);
		// A dictionary lists its explain column, one row per word.
		assertEquals(List.of("pomme", "chat"), rows(pool));
		// t277 opens a dialog for a new pair, s182 the word and c183 its explanation; the new row
		// is listed first.
		pool.findViewById(R.id.t277).performClick();
		((EditText) dialog().findViewById(R.id.s182)).setText("dog");
		((EditText) dialog().findViewById(R.id.c183)).setText("chien");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("chien", "pomme", "chat"), rows(pool));
		MenuChoice menu = menu(pool, "chat");
		assertEquals("Delete", menu.menu.getItem(0).getTitle().toString());
		// Item 0 deletes the row; both the deletion and the later edit are written on save, and
		// for a dictionary no dictionary prompt follows the first OK.
		menu.choose(0);
		editor(pool, "pomme").setText("POMME");
		pool.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		settle(pool::isFinishing);
		assertEquals(List.of("dog=chien", "apple=POMME"), rowsOf(db));
	}

	@Test
	public void entryOfAnApkGoesBackThroughArchiveManagerAndCancelDiscards() throws Exception {
		// With fromArchive the data come from SharedState.stream, and no resources.arsc exists in
		// the folder; the saved bytes go to ArchiveManager.data with RESULT_OK, not to disk.
		SharedState.stream = new FileInputStream(file("in.arsc", entry("resources.arsc")));
		SharedState.fromArchive = true;
		StringPool pool = open(new File(tmp.getRoot(), "resources.arsc"));
		editor(pool, "String editor").setText("Text editor");
		save(pool);
		assertEquals(Activity.RESULT_OK, shadowOf(pool).getResultCode());
		List<String> strings = new ArrayList<>();
		// AxmlEditor reads the table's string pool here as well.
		new AxmlEditor(ArchiveManager.data).readStrings(strings);
		assertTrue(strings.contains("Text editor"));
		clearSharedState(); // as the finished screen's onDestroy does

		File xml = file("AndroidManifest.xml", entry("AndroidManifest.xml"));
		StringPool other = open(xml);
		editor(other, "zhao.apkmodsplus").setText("x.y");
		other.onBackPressed();
		// The negative answer discards the edit: RESULT_CANCELED and the file on disk unchanged.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(other.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
		assertArrayEquals(entry("AndroidManifest.xml"), Files.readAllBytes(xml.toPath()));
	}

	@Test
	public void savingIntoADictionaryRecordsTheEdits() throws Exception {
		File dict = words("dict.db");
		File xml = file("AndroidManifest.xml", entry("AndroidManifest.xml"));
		StringPool pool = open(xml);
		editor(pool, "zhao.apkmodsplus").setText("zhao.other");
		pool.onBackPressed();
		// The first OK saves and the second accepts the dictionary prompt, which asks for a
		// dictionary with action select_dictionary.
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent request = shadowOf(pool).getNextStartedActivityForResult().intent;
		assertEquals("select_dictionary", request.getAction());
		// The reply names the dictionary; the edit is recorded as "old=new" and is also written
		// into the file.
		shadowOf(pool).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("dictPath", dict.toString()).putExtra("getTask", false));
		settle(pool::isFinishing);
		assertEquals(List.of("zhao.apkmodsplus=zhao.other"), rowsOf(dict));
		List<String> strings = new ArrayList<>();
		AxmlEditor.parse(new FileInputStream(xml)).readStrings(strings);
		assertTrue(strings.contains("zhao.other"));
	}

	@Test
	public void colourValuesOpenThePicker() throws Exception {
		AxmlEditor arsc = new AxmlEditor(entry("resources.arsc"));
		File f = new File(tmp.getRoot(), "resources.arsc");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A value written as an ARGB colour.
			arsc.replaceStrings(List.of("String editor"), List.of("#ff00ff00"), out);
		}
		StringPool pool = open(f);
		pool.mAdapter.setPage(pool.viewHolder.nameView, pool.mAdapter.pageOf(pool.listHolder.texts.indexOf("#ff00ff00")));
		View row = ((LinearLayout) pool.findViewById(R.id.u273)).getChildAt(rows(pool).indexOf("#ff00ff00"));
		// Colour values show the h270 button; it opens a picker holding t234, and OK without a
		// change keeps the value and records it in flags.
		assertEquals(View.VISIBLE, row.findViewById(R.id.h270).getVisibility());
		row.findViewById(R.id.h270).performClick();
		assertNotNull(dialog().findViewById(R.id.t234));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("#ff00ff00", ((EditText) row.findViewById(R.id.q181)).getText().toString());
		assertEquals("#ff00ff00", pool.listHolder.flags.get(pool.listHolder.texts.indexOf("#ff00ff00")));
	}

	void search(StringPool pool, String text, int button) {
		// y279 opens the search dialog with field n268; the positive button searches, the negative
		// filters the page on screen.
		pool.findViewById(R.id.y279).performClick();
		((EditText) dialog().findViewById(R.id.n268)).setText(text);
		press(button);
	}

	@Test
	public void searchAndFilter() throws Exception {
		StringPool pool = open(file("resources.arsc", entry("resources.arsc")));
		String target = pool.listHolder.texts.get(pool.listHolder.texts.size() - 1);
		search(pool, target, DialogInterface.BUTTON_POSITIVE);
		// The last text lies on the last page.
		assertEquals(pool.mAdapter.getPageCount(), pool.mAdapter.getCurrentPage());
		search(pool, "", DialogInterface.BUTTON_POSITIVE);
		assertEquals("The search text is empty", ShadowToast.getTextOfLatestToast());
		pool.mAdapter.setPage(pool.viewHolder.nameView, 1);
		String query = pool.listHolder.texts.get(0);
		List<String> expected = new ArrayList<>();
		// The filter should keep, in order, those of page 1's rows (30 here) that contain the
		// query, ignoring case.
		for (String t : pool.listHolder.texts.subList(0, 30))
			if (t.toLowerCase().contains(query.toLowerCase()))
				expected.add(t);
		search(pool, query, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(expected, rows(pool));
		// The button's tag marks filter mode; clicking it again clears the tag and shows the whole
		// page.
		assertEquals("filtered", pool.findViewById(R.id.y279).getTag());
		pool.findViewById(R.id.y279).performClick();
		assertEquals(null, pool.findViewById(R.id.y279).getTag());
		assertEquals(30, rows(pool).size());
	}

	@Test
	public void pagesAndGoTo() throws Exception {
		StringPool pool = open(file("resources.arsc", entry("resources.arsc")));
		TextView label = pool.findViewById(R.id.t274);
		int pages = pool.mAdapter.getPageCount();
		// The label reads "current/total"; o276 goes forward and c275 back.
		assertEquals("1/" + pages, label.getText().toString());
		pool.findViewById(R.id.o276).performClick();
		assertEquals("2/" + pages, label.getText().toString());
		pool.findViewById(R.id.c275).performClick();
		assertEquals("1/" + pages, label.getText().toString());
		// Page 0 is refused with a toast, the last page is accepted, and a number above int range
		// leaves the label on the last page.
		goTo(pool, "0");
		assertEquals("No such page", ShadowToast.getTextOfLatestToast());
		goTo(pool, String.valueOf(pages));
		assertEquals(pages + "/" + pages, label.getText().toString());
		goTo(pool, "99999999999");
		assertEquals(pages + "/" + pages, label.getText().toString());
	}

	static void goTo(StringPool pool, String page) {
		pool.findViewById(R.id.r278).performClick();
		((EditText) find(dialog().getWindow().getDecorView(), EditText.class)).setText(page);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Depth first: returns v itself or its first descendant of that type, else null.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void selectRowsAndCopyText() throws Exception {
		StringPool pool = open(file("AndroidManifest.xml", entry("AndroidManifest.xml")));
		int i = rows(pool).indexOf("zhao.apkmodsplus");
		((LinearLayout) pool.findViewById(R.id.u273)).getChildAt(i).findViewById(R.id.s271).performClick();
		assertTrue(pool.isChecked.get(i));
		// Context menu item 1 copies the row's text to the clipboard.
		menu(pool, "zhao.apkmodsplus").choose(1);
		ClipboardManager clip = (ClipboardManager) pool.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("zhao.apkmodsplus", clip.getText().toString());
	}

	@Test
	public void brokenFileShowsTheErrorAndCloses() throws Exception {
		StringPool pool = Robolectric.buildActivity(StringPool.class,
				new Intent().putExtra("resourceFile", file("bad.xml", new byte[] {3, 0, 8, 0, 1}).toString())).setup().get();
		settle(() -> !busy());
		assertTrue(dialog().isShowing());
		dialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pool.isFinishing());
	}
}
