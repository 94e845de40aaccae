/*
 * Drives the file-browser activity ApkModifier under Robolectric against real files in a temporary
 * home folder, checking listing, navigation, context-menu jobs, dialogs and started intents. Each
 * test sets the static AppPaths and the preferences in setUp, makes its files with file(), then
 * calls start() to build the activity. The helpers turn row names into list positions, so they
 * only work once the list shows those rows. The main looper is paused, so every UI action is
 * followed by idle() to run posted work, and jobs on a background task are awaited with
 * waitTask(). The helpers press or browse whichever dialog ShadowDialog reports as the latest.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import zhao.apkmodsplus.Utils.ActivityStack;
import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.FileOperation;

/** Jobs of the main file screen, each driven through ApkModifier on files the test makes. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ApkModifierTest {
	/**
	 * Gives each test its own home, data and source folders, which are deleted afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Context ctx;
	File dir;
	ApkModifier act;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		dir = tmp.newFolder("home");
		// AppPaths fields are static, so every test resets them. With rootPath equal to the home
		// folder, the home listing has no .. row, unlike in AppStartTest.
		AppPaths.rootPath = dir.toString();
		AppPaths.dataPath = tmp.newFolder("data").toString();
		// The activity opens on the default path, so the path must be stored before start().
		AppPrefs.setDefaultPath(ctx, dir.toString());
		// Default theme for these tests; newFolderFromAddButtonAndMenu switches it to reach the
		// add button.
		theme("theme_old");
	}

	void theme(String t) {
		// Writes to the default shared-preferences file with commit(), so the value is stored
		// before the next activity reads it.
		ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", 0).edit().putString("pref_key_theme", t).commit();
	}

	/**
	 * Writes size zero bytes and creates parent folders, so nested names such as f/g/x.txt work.
	 */
	File file(String name, int size) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	void start() {
		// setup() runs create, start and resume and makes the window visible.
		act = Robolectric.buildActivity(ApkModifier.class).setup().get();
		// Runs the work posted during startup. The loop below then drains every intent started so
		// far, so later checks of getNextStartedActivity see only what the test itself caused.
		idle();
		while (shadowOf(act).getNextStartedActivity() != null) ; // the permission request
	}

	void idle() {
		// With LooperMode PAUSED, nothing posted to the main thread runs until this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	ListView list() {
		return act.findViewById(R.id.z261);
	}

	List<String> rows() {
		List<String> r = new ArrayList<>();
		// Rows are read through the adapter items' toString(), which the asserts compare with file
		// names.
		for (int i = 0; i < list().getAdapter().getCount(); i++) r.add(list().getAdapter().getItem(i).toString());
		return r;
	}

	String title() {
		return ((TextView) act.findViewById(R.id.v260)).getText().toString();
	}

	void tap(String name) {
		// indexOf gives -1 for a name that is not shown, so callers must only tap listed rows.
		list().performItemClick(null, rows().indexOf(name), 0);
		idle();
	}

	void check(String name) {
		int pos = rows().indexOf(name);
		// Binds a fresh row view for the position and clicks its check box, which drives the same
		// listener as a real tick. No idle() follows, so the change must take effect
		// synchronously.
		list().getAdapter().getView(pos, null, list()).findViewById(R.id.g257).performClick();
	}

	/** The long-press menu of a row, built by the activity as the list view asks for it. */
	ContextMenuBuilder menu(String name) throws Exception {
		ContextMenuBuilder menu = new ContextMenuBuilder(act);
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, rows().indexOf(name), 0);
		// setCurrentMenuInfo is hidden, so reflection sets it. The builder's items then carry this
		// info, which onContextItemSelected reads to know the row.
		Method m = MenuBuilder.class.getDeclaredMethod("setCurrentMenuInfo", ContextMenu.ContextMenuInfo.class);
		m.setAccessible(true);
		m.invoke(menu, info);
		// The list itself is passed as the view, as when a real long-press hits one of its rows.
		act.onCreateContextMenu(menu, list(), info);
		return menu;
	}

	void pick(String name, int item) throws Exception {
		act.onContextItemSelected(menu(name).findItem(item));
		idle();
	}

	AlertDialog dialog() {
		// The cast fails if the latest dialog is not an AlertDialog; callers only use this after
		// an action that shows one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void press(int which) {
		// getButton returns null for a button the dialog lacks, so which must name a button the
		// dialog sets.
		dialog().getButton(which).performClick();
		idle();
	}

	/** Waits until ApkTaskBase's progress view has gone and the list is back. */
	void waitTask() throws Exception {
		View progress = act.findViewById(R.id.z258);
		// Polls at most 1500 times at 20 ms, about 30 s, running the main looper each round so the
		// task's posted UI updates, including hiding the progress view, can happen.
		for (int i = 0; i < 1500 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			idle();
		}
		// Fails the test if the task is still running when the time limit ends.
		assertEquals(View.GONE, progress.getVisibility());
	}

	/** Picks folder {@code sub} in the FileBrowserDialog that is showing and confirms. */
	void browseTo(String sub) {
		// The content view of FileBrowserDialog is a ListView of folder entries.
		ListView l = (ListView) shadowOf(dialog()).getView();
		int pos = -1;
		for (int i = 0; i < l.getAdapter().getCount(); i++) if (l.getAdapter().getItem(i).toString().equals(sub)) pos = i;
		// The dialog is held before the item click, so the positive button pressed afterwards
		// belongs to this dialog whatever the click shows.
		AlertDialog d = dialog();
		l.performItemClick(null, pos, 0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void browseOpensDefaultFolderAndGoesUpToRoot() throws Exception {
		new File(dir, "sub/inner").mkdirs();
		file("a.txt", 10);
		file(".hidden", 1);
		start();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(dir.toString(), title());
		// Hidden files are listed and folders come first: sub, then .hidden and a.txt by name.
		assertEquals(List.of("sub", ".hidden", "a.txt"), rows());
		tap("sub");
		assertEquals(dir + "/sub", title());
		// Below the home folder the first row is .., which goes up one level.
		assertEquals(List.of("..", "inner"), rows());
		tap("inner");
		// Going into inner and back up by .. must land on sub again.
		tap("..");
		assertEquals(dir + "/sub", title());
		// Back goes up one folder while below home; at home it finishes the activity.
		act.onBackPressed();
		assertEquals(dir.toString(), title());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void newFolderFromAddButtonAndMenu() throws Exception {
		// With this theme the add button x262 is visible.
		theme("material_light");
		start();
		View add = act.findViewById(R.id.x262);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		idle();
		// Confirming with an empty name makes no folder and shows the i317 toast.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(ctx.getString(R.string.i317), ShadowToast.getTextOfLatestToast());
		// The dialog shows synchronously, so its EditText can be read without idle().
		add.performClick();
		((EditText) shadowOf(dialog()).getView()).setText("made");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(dir, "made").isDirectory());
		// The new folder is the only row, because home was empty.
		assertEquals(List.of("made"), rows());

		theme("theme_old");
		// A second activity is built so the switched theme takes effect; it lists the same folder,
		// which already holds made.
		start();
		shadowOf(act).clickMenuItem(R.id.q290);
		idle();
		((EditText) shadowOf(dialog()).getView()).setText("menu");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("made", "menu"), rows());
	}

	@Test
	public void deleteOneFolderAndASelection() throws Exception {
		file("f/g/x.txt", 5);
		file("a.txt", 1);
		file("b.txt", 1);
		file("c.txt", 1);
		start();
		// Item 1 asks to delete with message v337. The negative button is the one that deletes,
		// and the job then runs as a task.
		pick("f", 1);
		assertEquals(ctx.getString(R.string.v337), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		waitTask();
		assertFalse(new File(dir, "f").exists());
		// With two rows ticked, the long-press item acts on the whole selection, not only on the
		// row pressed.
		check("a.txt");
		check("b.txt");
		pick("a.txt", 1);
		press(DialogInterface.BUTTON_NEGATIVE);
		waitTask();
		assertEquals(List.of("c.txt"), rows());
	}

	@Test
	public void renameEntry() throws Exception {
		file("old.txt", 3);
		start();
		// Item 2 opens a rename dialog prefilled with the current name. The negative button
		// confirms, and the list updates without a task.
		pick("old.txt", 2);
		EditText name = (EditText) shadowOf(dialog()).getView();
		assertEquals("old.txt", name.getText().toString());
		name.setText("new.txt");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("new.txt"), rows());
	}

	/** Chooses a row's long-press item by its label, as a person would. */
	void pickLabel(String name, int label) throws Exception {
		ContextMenuBuilder m = menu(name);
		// Every item whose title equals the label is selected, so a label must appear only once in
		// the menu.
		for (int i = 0; i < m.size(); i++) if (m.getItem(i).getTitle().toString().equals(ctx.getString(label))) act.onContextItemSelected(m.getItem(i));
		idle();
	}

	@Test
	public void moveAndCopyOneRowAndTickedRowsThroughBrowser() throws Exception {
		new File(dir, "to").mkdirs();
		for (String n : new String[] { "m.txt", "c.txt", "m1.dat", "m2.dat", "b2.dat", "c3.dat" }) file(n, 4);
		start();
		// w321 moves the file, so it leaves home and lands in to; x322 below copies it and keeps
		// the original.
		pickLabel("m.txt", R.string.w321);
		browseTo("to");
		waitTask();
		assertTrue(new File(dir, "to/m.txt").exists());
		assertFalse(new File(dir, "m.txt").exists());
		pickLabel("c.txt", R.string.x322);
		browseTo("to");
		waitTask();
		assertTrue(new File(dir, "to/c.txt").exists() && new File(dir, "c.txt").exists());

		check("m1.dat");
		check("m2.dat");
		tap("m1.dat"); // a tap in selection mode toggles the row
		// isChecked is indexed by row position.
		assertFalse(act.isChecked.get(rows().indexOf("m1.dat")));
		tap("m1.dat");
		act.onBackPressed(); // Back clears the selection and stays
		assertFalse(act.selectMode);
		assertEquals(dir.toString(), title());
		check("m1.dat");
		check("m2.dat");
		// With m1.dat and m2.dat ticked, moving from one row's menu moves both of them.
		pickLabel("m2.dat", R.string.w321);
		browseTo("to");
		waitTask();
		for (String n : new String[] { "m1.dat", "m2.dat" }) assertTrue(new File(dir, "to/" + n).exists() && !new File(dir, n).exists());
		check("b2.dat");
		check("c3.dat");
		pickLabel("b2.dat", R.string.x322);
		browseTo("to");
		waitTask();
		for (String n : new String[] { "b2.dat", "c3.dat" }) assertTrue(new File(dir, "to/" + n).exists() && new File(dir, n).exists());
	}

	@Test
	public void compressWithPassword() throws Exception {
		file("p.txt", 100);
		start();
		// Item 0 opens the compress dialog, which has a name field, an encrypt check box and a
		// password field.
		pick("p.txt", 0);
		View v = shadowOf(dialog()).getView();
		((EditText) v.findViewById(R.id.v235)).setText("p.zip");
		((CheckBox) v.findViewById(R.id.b236)).setChecked(true);
		((EditText) v.findViewById(R.id.l237)).setText("secret");
		press(DialogInterface.BUTTON_POSITIVE);
		waitTask();
		// The archive is read back with zip4j to prove it is encrypted and that the password opens
		// it to the same 100 bytes.
		ZipFile zip = new ZipFile(new File(dir, "p.zip"));
		assertTrue(zip.isEncrypted());
		zip.setPassword("secret".toCharArray());
		zip.extractAll(tmp.newFolder("out").toString());
		assertEquals(100, new File(tmp.getRoot(), "out/p.txt").length());
	}

	@Test
	public void extractHereAndIntoPickedFolder() throws Exception {
		new File(dir, "to").mkdirs();
		File src = file("in/e.txt", 7);
		// zip4j stores the file under its name alone, so the entry is e.txt without the in folder.
		new ZipFile(new File(dir, "z.zip")).addFile(src, new ZipParameters());
		start();
		// Item 13 extracts next to the archive; item 14 asks for a folder first.
		pick("z.zip", 13);
		waitTask();
		assertEquals(7, new File(dir, "e.txt").length());
		pick("z.zip", 14);
		browseTo("to");
		waitTask();
		assertEquals(7, new File(dir, "to/e.txt").length());
	}

	@Test
	public void openWithServesTheFileThroughTheProvider() throws Exception {
		// Created empty, then filled with known text so the content read through the provider can
		// be compared.
		File f = file("v.txt", 0);
		Files.write(f.toPath(), "hello".getBytes());
		start();
		// Item 15 starts an ACTION_VIEW intent whose data is a content URI of the app's file
		// provider.
		pick("v.txt", 15);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("zhao.apkmodsplus.fileprovider", i.getData().getAuthority());
		// left open: closing a provider's descriptor needs java.io opened to Robolectric
		InputStream in = ctx.getContentResolver().openInputStream(i.getData());
		assertArrayEquals("hello".getBytes(), in.readAllBytes());
	}

	@Test
	public void tapOpensByType() throws Exception {
		file("a.zip", 3);
		file("r.arsc", 3);
		// A 3000-byte file whose bytes 1 to 3 spell ELF opens with a resourceFile extra, like
		// r.arsc, while a 10-byte file of zeros starts nothing.
		byte[] elf = new byte[3000];
		elf[1] = 'E';
		elf[2] = 'L';
		elf[3] = 'F';
		Files.write(file("lib.bin", 0).toPath(), elf);
		file("small.bin", 10);
		file("b.odex", 3);
		new File(dir, "x_smali").mkdirs();
		start();
		tap("a.zip");
		assertEquals(ArchiveManager.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		tap("r.arsc");
		assertEquals(dir + "/r.arsc", shadowOf(act).getNextStartedActivity().getStringExtra("resourceFile"));
		tap("lib.bin");
		assertEquals(dir + "/lib.bin", shadowOf(act).getNextStartedActivity().getStringExtra("resourceFile"));
		tap("small.bin");
		assertNull(shadowOf(act).getNextStartedActivity());
		tap("b.odex");
		// Tapping an odex file shows a dialog with message k361 instead of starting an activity.
		assertEquals(ctx.getString(R.string.k361), shadowOf(dialog()).getMessage());
		tap("x_smali");
		// A folder whose name ends in _smali is not entered: it shows a two-item list dialog, and
		// the title stays on home.
		assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		assertEquals(dir.toString(), title());
		Properties cfg = new Properties();
		// Robolectric's test_config.properties names a real APK, which is copied here so its
		// package details can be parsed.
		cfg.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		Files.copy(new File(cfg.getProperty("android_resource_apk")).toPath(), new File(dir, "x.apk").toPath());
		// refresh(false) reloads the list so the copied x.apk shows as a row.
		act.refresh(false);
		tap("x.apk");
		Dialog apk = ShadowDialog.getLatestDialog();
		assertEquals("x.apk", ((TextView) apk.findViewById(R.id.f185)).getText().toString());
		// The dialog shows the file name and the package name read from the APK.
		assertEquals("zhao.apkmodsplus", ((TextView) apk.findViewById(R.id.i188)).getText().toString());
		apk.findViewById(R.id.b190).performClick();
		// Button b190 starts an activity whose data path is the file's path with /root in front.
		assertEquals("/root" + dir + "/x.apk", shadowOf(act).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void optionsMenu() throws Exception {
		start();
		// Opening settings must leave this activity on top of ActivityStack.
		shadowOf(act).clickMenuItem(R.id.w294);
		assertEquals(MainSettings.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals(act, ActivityStack.getInstance().getTopActivity());
		shadowOf(act).clickMenuItem(R.id.t295);
		assertEquals(DictManager.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		shadowOf(act).clickMenuItem(R.id.v296);
		assertEquals("https://modding-blog.example/?m=1", shadowOf(act).getNextStartedActivity().getDataString());
		shadowOf(act).clickMenuItem(R.id.b298);
		// b298 shows no dialog in this setup.
		assertNull(ShadowDialog.getLatestDialog());
		// A nested folder in dataPath checks that y299 removes the folder with its contents before
		// finishing.
		new File(AppPaths.dataPath, "w/x").mkdirs();
		shadowOf(act).clickMenuItem(R.id.y299);
		assertFalse(new File(AppPaths.dataPath).exists());
		assertTrue(act.isFinishing());
	}

	@Test
	public void progressViewDuringTaskAndErrorDialog() throws Exception {
		File f = new File(tmp.newFolder("src"), "p.txt");
		Files.write(f.toPath(), new byte[100]);
		start();
		// The constructor alone shows the progress view z258 and hides f259, before the thread
		// starts.
		ApkOperationTask task = new ApkOperationTask(act, FileOperation.COPY, f, dir.toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.z258).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.f259).getVisibility());
		// start and join run the copy on its own thread and wait for it; idle then runs the UI
		// updates it posted.
		task.start();
		task.join();
		idle();
		assertEquals("p.txt", ((TextView) act.findViewById(R.id.e264)).getText().toString());
		assertEquals("100%", ((TextView) act.findViewById(R.id.q266)).getText().toString());
		// The elapsed-time label has the form mm:ss.
		assertTrue(((TextView) act.findViewById(R.id.l267)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.f259).getVisibility());
		assertEquals(List.of("p.txt"), rows());
		File g = file("q.txt", 1);
		// A CUT of q.txt into the folder it already sits in fails. The error dialog's message is
		// the IOException's toString, which holds l316.
		task = new ApkOperationTask(act, FileOperation.CUT, g, dir.toString());
		task.start();
		task.join();
		idle();
		assertEquals("java.io.IOException: " + ctx.getString(R.string.l316), shadowOf(dialog()).getMessage());
	}

	@Test
	public void contextMenuItemsPerFileTypeAndSelection() throws Exception {
		for (String n : new String[] { "a.apk", "b.zip", "c.dex", "d.txt" }) file(n, 1);
		start();
		// Menu size depends on the file type: 16 items for apk, 8 for zip, 7 for dex and 6 for
		// other files.
		assertEquals(16, menu("a.apk").size());
		assertEquals(8, menu("b.zip").size());
		assertEquals(7, menu("c.dex").size());
		assertEquals(6, menu("d.txt").size());
		assertEquals(ctx.getString(R.string.j324), menu("d.txt").findItem(15).getTitle().toString());
		check("a.apk");
		// A single ticked row still gets the single-row menu.
		assertEquals(16, menu("a.apk").size());
		check("b.zip");
		ContextMenuBuilder multi = menu("a.apk");
		// With two rows ticked, a ticked row's menu has only ids 0, 1, 3 and 4, and an unticked
		// row's menu is empty.
		assertEquals(4, multi.size());
		for (int id : new int[] { 0, 1, 3, 4 }) assertTrue(multi.findItem(id) != null);
		assertEquals(0, menu("c.dex").size());
	}
}
