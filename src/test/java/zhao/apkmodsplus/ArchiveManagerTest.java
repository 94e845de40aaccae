/*
 * Drives the archive screen ArchiveManager under Robolectric on zips built in a temporary home
 * folder. It reaches the screen as a user would, by tapping the zip in ApkModifier and starting
 * the intent that screen asks for. Loading and changing the archive run as background work, so
 * tests wait with waitFor, which polls a condition while running the paused main looper. Deletes,
 * renames, cuts and pastes stay in the screen until Back at the archive root offers to save; only
 * then are they written to the zip, which entry() reads back with zip4j. Helpers address rows by
 * name and act on the latest shown dialog.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.FileUtils;

/** Jobs of the archive screen, each started as the main screen starts ArchiveManager. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ArchiveManagerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Context ctx;
	File dir;
	ArchiveManager act;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		dir = tmp.newFolder("home");
		AppPaths.rootPath = dir.toString();
		AppPaths.dataPath = tmp.newFolder("data").toString();
		AppPrefs.setDefaultPath(ctx, dir.toString());
		// Written with commit() so the activities built later read theme_old.
		pref().putString("pref_key_theme", "theme_old").commit();
		// out is the target folder for the extract, add and replace jobs.
		new File(dir, "out").mkdirs();
	}

	android.content.SharedPreferences.Editor pref() {
		return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", 0).edit();
	}

	/** A zip in the home folder; pairs of entry name and text. */
	File zip(String name, String... pairs) throws Exception {
		File f = new File(dir, name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			// pairs alternates entry name and content, so an odd count fails on pairs[i + 1].
			for (int i = 0; i < pairs.length; i += 2) {
				out.putNextEntry(new ZipEntry(pairs[i]));
				out.write(pairs[i + 1].getBytes());
			}
		}
		return f;
	}

	String entry(File zip, String name) throws Exception {
		try (ZipFile z = new ZipFile(zip)) {
			// Returns null when the entry is missing, which the tests use to prove a deletion was
			// saved.
			return z.getFileHeader(name) == null ? null : new String(z.getInputStream(z.getFileHeader(name)).readAllBytes());
		}
	}

	void open(String name) throws Exception {
		launch(name);
		// Once the entries are loaded, the title becomes the path inside the archive, which begins
		// with /.
		waitFor(() -> title().startsWith("/"));
	}

	/** Taps the archive on the main screen and starts the ArchiveManager it asks for. */
	void launch(String name) throws Exception {
		// The main screen opens the home folder from the default path set in setUp.
		ApkModifier main = Robolectric.buildActivity(ApkModifier.class).setup().get();
		idle();
		ListView l = main.findViewById(R.id.z261);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i).toString().equals(name)) l.performItemClick(null, i, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ArchiveManager.class.getName(), intent.getComponent().getClassName());
		// Built with the same intent, so the archive path reaches ArchiveManager exactly as it
		// would from the main screen.
		act = Robolectric.buildActivity(ArchiveManager.class, intent).setup().get();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void waitFor(BooleanSupplier done) throws Exception {
		// Polls at most 3000 rounds of 10 ms, about 30 s, idling the looper each round so posted
		// results land.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	ListView list() {
		return act.findViewById(R.id.z261);
	}

	List<String> rows() {
		List<String> r = new ArrayList<>();
		// The adapter is null until the archive is loaded, so rows() gives an empty list then.
		if (list().getAdapter() != null)
			for (int i = 0; i < list().getAdapter().getCount(); i++) r.add(list().getAdapter().getItem(i).toString());
		return r;
	}

	String title() {
		return ((TextView) act.findViewById(R.id.v260)).getText().toString();
	}

	void tap(String name) throws Exception {
		list().performItemClick(null, rows().indexOf(name), 0);
		idle();
	}

	void go(String name, String newTitle) throws Exception {
		tap(name);
		waitFor(() -> title().equals(newTitle));
	}

	View row(String name) {
		// Binds a fresh view for the row, as a list scrolled back to it would.
		return list().getAdapter().getView(rows().indexOf(name), null, list());
	}

	void pick(String name, int item) throws Exception {
		ContextMenuBuilder menu = new ContextMenuBuilder(act);
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, rows().indexOf(name), 0);
		// The hidden setCurrentMenuInfo makes the items carry the row's info, which
		// onContextItemSelected reads.
		Method m = MenuBuilder.class.getDeclaredMethod("setCurrentMenuInfo", ContextMenu.ContextMenuInfo.class);
		m.setAccessible(true);
		m.invoke(menu, info);
		act.onCreateContextMenu(menu, list(), info);
		act.onContextItemSelected(menu.findItem(item));
		idle();
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Waits until the task's progress view has gone and the list is refreshed. */
	void waitTask() throws Exception {
		View progress = act.findViewById(R.id.z258);
		// The second wait covers jobs that report through a ProgressDialog instead of the progress
		// view.
		waitFor(() -> progress.getVisibility() == View.GONE);
		waitFor(() -> !(dialog() instanceof ProgressDialog && dialog().isShowing()));
	}

	/** How many shown dialogs have this title or a message holding this text. */
	long shown(String text) {
		// Counts over all AlertDialogs shown so far in the test, not only the latest one.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).map(d -> shadowOf((AlertDialog) d))
				.filter(d -> text.equals(String.valueOf(d.getTitle())) || String.valueOf(d.getMessage()).contains(text)).count();
	}

	/** In the FileBrowserDialog showing: taps {@code name} (a file picks it, a folder enters it). */
	void browse(String name) {
		ListView l = (ListView) shadowOf(dialog()).getView();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i).toString().equals(name)) l.performItemClick(null, i, 0);
		idle();
	}

	@Test
	public void browseFoldersGoUpAndBack() throws Exception {
		zip("a.zip", "res/layout/m.xml", "<m/>", "res/v.txt", "12345", "top.txt", "t");
		open("a.zip");
		// The activity title is the archive's file name, while the title view shows the path
		// inside it.
		assertEquals("a.zip", act.getTitle().toString());
		assertEquals(List.of("res", "top.txt"), rows());
		// The tree's comparator puts folders first and orders files by name both ways round
		java.util.Comparator c = ((zhao.apkmodsplus.adapter.DirectoryAdapter) act.mAdapter).tree.comparator;
		// Folder names end in /, which is how the comparator tells them from files. File names
		// compare regardless of case, so a.txt sorts before B.txt.
		assertTrue(c.compare("res/", "a.txt") < 0 && c.compare("a.txt", "res/") > 0);
		assertTrue(c.compare("a.txt", "B.txt") < 0 && c.compare("B.txt", "a.txt") > 0);
		go("res", "/res/");
		assertEquals(List.of("..", "layout", "v.txt"), rows());
		// A file row shows its size formatted by FileUtils.formatSize, here 5 bytes.
		assertTrue(((TextView) row("v.txt").findViewById(R.id.m256)).getText().toString().startsWith(FileUtils.formatSize(5)));
		go("layout", "/res/layout/");
		go("..", "/res/");
		// Back goes up one level inside the archive; at / it finishes the screen.
		act.onBackPressed();
		waitFor(() -> title().equals("/"));
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void aFileThatIsNotAZipShowsTheErrorAndCloses() throws Exception {
		// Plain text under a .zip name makes loading fail, and dismissing the error dialog closes
		// the screen.
		Files.write(new File(dir, "bad.zip").toPath(), "not a zip".getBytes());
		launch("bad.zip");
		waitFor(() -> dialog() != null && dialog().isShowing());
		dialog().dismiss();
		idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void thumbnailsOfImages() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 200 by 100 PNG made with ImageIO. Its thumbnail is expected at 160 by 80, the same 2:1
		// shape scaled down.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 100, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		File f = new File(dir, "i.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			out.putNextEntry(new ZipEntry("pic.png"));
			out.write(png.toByteArray());
		}
		open("i.zip");
		waitFor(() -> {
			ImageView icon = row("pic.png").findViewById(R.id.o254); // bound again, as a scrolled list does
			Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
			return b.getWidth() == 160 && b.getHeight() == 80;
		});
		Bitmap shown = ((BitmapDrawable) ((ImageView) row("pic.png").findViewById(R.id.o254)).getDrawable()).getBitmap();
		// onLowMemory may drop cached thumbnails but must not recycle one that a row still shows.
		act.onLowMemory();
		assertFalse(shown.isRecycled()); // still drawn by its row
		int open = 0; // the entry streams opened for the thumbnail are closed
		// Lists this process's open descriptors through /proc/self/fd, which exists on Linux, and
		// counts those pointing at the zip.
		for (File fd : new File("/proc/self/fd").listFiles())
			open += f.getCanonicalFile().equals(fd.getCanonicalFile()) ? 1 : 0;
		assertEquals(0, open);
	}

	@Test
	public void selectWithCheckBoxesAllAndNone() throws Exception {
		zip("a.zip", "d/x.txt", "x", "a.txt", "a", "b.txt", "b");
		open("a.zip");
		// Ticking one box enters select mode with a count of one.
		row("a.txt").findViewById(R.id.g257).performClick();
		assertTrue(act.selectMode);
		assertEquals(1, act.selectedCount);
		// Select all ticks the three root rows: d, a.txt and b.txt.
		shadowOf(act).clickMenuItem(R.id.archive_select_all);
		assertEquals(3, act.selectedCount);
		assertEquals(3, act.getMultipleCheckedItem().size());
		shadowOf(act).clickMenuItem(R.id.archive_select_none);
		assertFalse(act.selectMode);
	}

	@Test
	public void extractAFolderAndTheSelection() throws Exception {
		zip("a.zip", "res/in/x.txt", "x", "a.txt", "a", "b.txt", "b");
		open("a.zip");
		// Item 0 extracts, and the folder keeps its path inside the target, giving
		// out/res/in/x.txt.
		pick("res", 0);
		// Enters out in the folder browser; the positive button then picks it as the target.
		browse("out");
		press(DialogInterface.BUTTON_POSITIVE);
		waitTask();
		assertEquals("x", new String(Files.readAllBytes(new File(dir, "out/res/in/x.txt").toPath())));
		row("a.txt").findViewById(R.id.g257).performClick();
		row("b.txt").findViewById(R.id.g257).performClick();
		// With two rows ticked, the extract item acts on both.
		pick("b.txt", 0);
		browse("out");
		press(DialogInterface.BUTTON_POSITIVE);
		waitTask();
		assertTrue(new File(dir, "out/a.txt").exists() && new File(dir, "out/b.txt").exists());
	}

	@Test
	public void openAnEntryWithAnotherApp() throws Exception {
		zip("a.zip", "doc/n.txt", "note");
		open("a.zip");
		go("doc", "/doc/");
		// An entry that no editor handles is extracted into dataPath and then offered to other
		// apps through ACTION_VIEW.
		tap("n.txt");
		waitTask();
		assertEquals("note", new String(Files.readAllBytes(new File(AppPaths.dataPath, "n.txt").toPath())));
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().getPath().endsWith("/n.txt"));
	}

	void rename(String name, String to) throws Exception {
		// Item 2 renames; the negative button confirms, and the change runs as a task.
		pick(name, 2);
		((EditText) shadowOf(dialog()).getView()).setText(to);
		press(DialogInterface.BUTTON_NEGATIVE);
		waitTask();
	}

	@Test
	public void deleteRenameCutThenSaveOnBack() throws Exception {
		File z = zip("a.zip", "box/item.txt", "I", "x.txt", "X", "first.txt", "F", "shelf/s.txt", "S", "outer/inner/o.txt", "O");
		open("a.zip");
		go("outer", "/outer/");
		go("inner", "/outer/inner/");
		pick("o.txt", 1); // the only file of the deepest folder
		press(DialogInterface.BUTTON_NEGATIVE);
		waitTask();
		// The emptied folder stays in the view and shows only its .. row.
		assertEquals(List.of(".."), rows());
		act.onBackPressed();
		act.onBackPressed();
		waitFor(() -> title().equals("/"));
		// Item 1 deletes at the root as it did in the deep folder.
		pick("x.txt", 1);
		press(DialogInterface.BUTTON_NEGATIVE);
		waitTask();
		rename("first.txt", "second.txt");
		// Renaming an entry that was already renamed in the same session must chain to the newest
		// name.
		rename("second.txt", "third.txt");
		rename("box", "crate");
		assertEquals(List.of("crate", "shelf", "third.txt"), rows());
		// Item 3 cuts the folder. The paste from the options menu in shelf asks for confirmation
		// with the positive button.
		pick("crate", 3);
		go("shelf", "/shelf/");
		shadowOf(act).clickMenuItem(R.id.archive_paste);
		press(DialogInterface.BUTTON_POSITIVE);
		waitTask();
		assertEquals(List.of("..", "crate", "s.txt"), rows());
		// Nothing is written yet: the zip still holds x.txt until the save prompt is accepted.
		assertEquals("X", entry(z, "x.txt"));
		act.onBackPressed();
		waitFor(() -> title().equals("/"));
		// Back at the root asks whether to save, and the positive button writes all changes.
		act.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		waitTask();
		assertEquals(null, entry(z, "x.txt"));
		assertEquals(null, entry(z, "outer/inner/o.txt"));
		assertEquals("F", entry(z, "third.txt"));
		// The cut folder was pasted into shelf, so its item moved with it.
		assertEquals("I", entry(z, "shelf/crate/item.txt"));
		assertEquals("S", entry(z, "shelf/s.txt"));
		// With the changes saved, Back finishes without asking again.
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void discardOnBackLeavesTheArchive() throws Exception {
		File z = zip("a.zip", "x.txt", "X");
		open("a.zip");
		pick("x.txt", 1);
		press(DialogInterface.BUTTON_NEGATIVE);
		waitTask();
		act.onBackPressed();
		// The negative button of the save prompt leaves without writing, so x.txt survives.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(act.isFinishing());
		assertEquals("X", entry(z, "x.txt"));
	}

	@Test
	public void addAFileAndReplaceAnEntry() throws Exception {
		File z = zip("a.zip", "d/old.txt", "old");
		Files.write(new File(dir, "out/new.txt").toPath(), "new".getBytes());
		open("a.zip");
		go("d", "/d/");
		// q290 adds a file to the current folder. It is written to the zip at once, and the
		// previous zip is kept as a.zip.bak.
		shadowOf(act).clickMenuItem(R.id.q290);
		browse("out");
		// Tapping a file row in the browser picks it and starts the job without a confirming
		// button.
		browse("new.txt");
		waitTask();
		waitFor(() -> rows().contains("new.txt"));
		assertEquals("new", entry(z, "d/new.txt"));
		assertEquals("old", entry(new File(z + ".bak"), "d/old.txt"));
		// Item 4 replaces the entry's content with a picked file and keeps the entry's name.
		pick("old.txt", 4);
		browse("out");
		browse("new.txt");
		waitTask();
		assertEquals("new", entry(z, "d/old.txt"));
	}

	@Test
	public void editAnEntryInTheStringEditorAndWriteItBack() throws Exception {
		File z = new File(dir, "a.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(z))) {
			out.putNextEntry(new ZipEntry("resources.arsc"));
			// StringPoolTest supplies an arsc table with known strings, plus helpers to drive the
			// editor.
			out.write(StringPoolTest.entry("resources.arsc"));
			out.putNextEntry(new ZipEntry("k.txt"));
			out.write("k".getBytes());
		}
		open("a.zip");
		tap("resources.arsc");
		Intent edit = shadowOf(act).getNextStartedActivity();
		assertEquals(StringPool.class.getName(), edit.getComponent().getClassName());
		StringPool pool = StringPoolTest.open(edit);
		StringPoolTest.editor(pool, "String editor").setText("Text editor");
		StringPoolTest.save(pool);
		// Delivers the editor's result to this screen as the system would after the editor
		// finishes; the screen then writes the edited entry back into the zip.
		shadowOf(act).receiveResult(edit, shadowOf(pool).getResultCode(), shadowOf(pool).getResultIntent());
		new StringPoolTest().clearSharedState(); // as the finished editor's onDestroy does
		waitTask();
		List<String> strings = new ArrayList<>();
		try (ZipFile zf = new ZipFile(z)) {
			// AxmlEditor parses the written entry so its string pool can be checked.
			zhao.apkmodsplus.Utils.res.editor.AxmlEditor.parse(zf.getInputStream(zf.getFileHeader("resources.arsc"))).readStrings(strings);
		}
		assertTrue(strings.contains("Text editor"));
		// The other entries are kept unchanged.
		assertEquals("k", entry(z, "k.txt"));
	}

	File secret() throws Exception {
		File f = new File(dir, "s.zip");
		// Uses zip4j with standard zip encryption and password pw; each entry's content is its own
		// name.
		try (ZipFile z = new ZipFile(f, "pw".toCharArray())) {
			ZipParameters p = new ZipParameters();
			p.setEncryptFiles(true);
			p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			for (String n : new String[] {"s1.txt", "s2.txt"}) {
				p.setFileNameInZip(n);
				z.addStream(new java.io.ByteArrayInputStream(n.getBytes()), p);
			}
		}
		return f;
	}

	@Test
	public void passwordIsAskedOnceAndKept() throws Exception {
		secret();
		open("s.zip");
		tap("s1.txt");
		// The password dialog has both buttons, and the negative one confirms the typed password.
		waitFor(() -> dialog().getButton(DialogInterface.BUTTON_NEGATIVE) != null && dialog().isShowing());
		((EditText) shadowOf(dialog()).getView()).setText("pw");
		press(DialogInterface.BUTTON_NEGATIVE);
		waitTask();
		assertEquals("s1.txt", new String(Files.readAllBytes(new File(AppPaths.dataPath, "s1.txt").toPath())));
		tap("s2.txt");
		waitTask();
		// The dialog holding a314 was shown only once, because the second entry reused the kept
		// password.
		assertEquals(1, shown(ctx.getString(R.string.a314)));
		assertTrue(new File(AppPaths.dataPath, "s2.txt").exists());
	}

	@Test
	public void cancelOfThePasswordStopsTheTask() throws Exception {
		secret();
		open("s.zip");
		tap("s1.txt");
		waitFor(() -> dialog().getButton(DialogInterface.BUTTON_POSITIVE) != null && dialog().isShowing());
		// The positive button cancels, so the extraction task ends without writing the file.
		press(DialogInterface.BUTTON_POSITIVE);
		waitTask();
		assertFalse(new File(AppPaths.dataPath, "s1.txt").exists());
	}

	@Test
	public void savingAnApkSignsIt() throws Exception {
		// With auto sign on, saving an apk writes a signed copy.
		pref().putBoolean("pref_key_auto_sign", true).commit();
		zip("app.apk", "AndroidManifest.xml", "m", "classes.dex", "d");
		open("app.apk");
		// openInApk is set when the archive is an .apk.
		assertTrue(act.openInApk);
		pick("classes.dex", 1);
		press(DialogInterface.BUTTON_NEGATIVE);
		waitTask();
		act.onBackPressed();
		press(DialogInterface.BUTTON_POSITIVE);
		waitTask();
		File signed = new File(dir, "app_signed.apk");
		// The unsigned file is removed, and app_signed.apk holds the kept entries plus a
		// META-INF/MANIFEST.MF.
		assertFalse(new File(dir, "app.apk").exists());
		assertEquals("m", entry(signed, "AndroidManifest.xml"));
		assertNotNull(entry(signed, "META-INF/MANIFEST.MF"));
	}

	@Test
	public void progressShowsDuringATaskAndErrorsInTheDialog() throws Exception {
		zip("a.zip", "n.txt", "n");
		// dataPath points at a plain file, so extracting an entry into it fails.
		AppPaths.dataPath = tmp.newFile("taken").toString();
		open("a.zip");
		list().performItemClick(null, 0, 0);
		// The progress view shows right after the tap, before the task ends.
		assertEquals(View.VISIBLE, act.findViewById(R.id.z258).getVisibility());
		// The failure reaches the user as exactly one dialog mentioning IOException.
		waitFor(() -> shown("IOException") == 1);
	}
}
