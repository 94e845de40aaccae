/*
 * Robolectric checks of FileUtils against a temporary folder: listing with its ".." row, the four
 * sort settings, hidden-file and directory-only filtering, and moving, copying and deleting whole
 * trees. names() writes the sort setting into the default preferences before each listing.
 * AppPaths.rootPath decides whether the parent row appears, so setUp places it one level above the
 * listed folder.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.LocalFileEntry;

/** Listing, sort, delete and move rules of FileUtils that the main screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Context ctx;
	SharedPreferences prefs;
	File dir;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// A name of packageName plus "_preferences" is the file that
		// PreferenceManager.getDefaultSharedPreferences uses, so settings written here reach
		// FileUtils.
		prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", 0);
		dir = tmp.newFolder("d");
		// Because the root sits above dir, listings of dir start with ".."; the hidden-files test
		// moves the root onto dir to drop that row.
		AppPaths.rootPath = tmp.getRoot().toString();
	}

	/**
	 * mkdirs on the parent lets names like "f/g/x.txt" build nested folders, and the file gets
	 * exactly size zero bytes.
	 */
	File file(String name, int size, long time) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		f.setLastModified(time);
		return f;
	}

	List<String> names(String sort) {
		// commit() writes synchronously, so the listing that follows already sees the new sort
		// method.
		prefs.edit().putString("pref_key_sort_method", sort).commit();
		List<String> r = new ArrayList<>();
		for (Object o : FileUtils.listFileItems(ctx, dir, false)) r.add(o.toString());
		return r;
	}

	@Test
	public void listsWithParentRowAndSortsBySetting() throws Exception {
		file("b.zip", 30, 3000_000);
		file("a.txt", 10, 1000_000);
		file("c.apk", 20, 2000_000);
		new File(dir, "z").mkdirs();
		// Folders come first under every sort. Worked orders: by size descending 30, 20, 10 gives
		// b, c, a; by time ascending gives a, c, b; by extension apk < txt < zip gives c, a, b.
		assertEquals(List.of("..", "z", "a.txt", "b.zip", "c.apk"), names("sort_by_name"));
		assertEquals(List.of("..", "z", "b.zip", "c.apk", "a.txt"), names("sort_by_size"));
		assertEquals(List.of("..", "z", "a.txt", "c.apk", "b.zip"), names("sort_by_time"));
		assertEquals(List.of("..", "z", "c.apk", "a.txt", "b.zip"), names("sort_by_type"));
		// The preference still says sort_by_type here, so index 2 is c.apk after ".." and z.
		LocalFileEntry e = (LocalFileEntry) FileUtils.listFileItems(ctx, dir, false).get(2);
		assertEquals(new File(dir, "c.apk").toString(), e.path);
		assertEquals(FileUtils.formatDate(2000_000), e.date);
		assertEquals("20.00B", e.sizeUnit);
	}

	@Test
	public void hiddenFilesFollowSettingAndDirectoryOnlyListing() throws Exception {
		file(".h", 1, 0);
		new File(dir, "sub").mkdirs();
		assertEquals(List.of("..", "sub", ".h"), names("sort_by_name"));
		prefs.edit().putBoolean("pref_key_show_hide", false).commit();
		assertEquals(List.of("..", "sub"), names("sort_by_name"));
		file("v.txt", 1, 0);
		// With the directory-only flag, v.txt is dropped and only ".." and sub remain, giving 2.
		assertEquals(2, FileUtils.listFileItems(ctx, dir, true).size());
		AppPaths.rootPath = dir.toString();
		assertEquals(List.of("sub", "v.txt"), names("sort_by_name"));
	}

	@Test
	public void deleteAndMoveWholeFolders() throws Exception {
		file("f/g/x.txt", 5, 0);
		File to = tmp.newFolder("to");
		FileUtils.moveTo(new File(dir, "f"), to.toString(), ctx, null);
		assertTrue(new File(to, "f/g/x.txt").exists());
		assertFalse(new File(dir, "f").exists());
		FileUtils.copyEntry(new File(to, "f"), dir.toString(), ctx, null);
		assertEquals(5, new File(dir, "f/g/x.txt").length());
		try {
			// Copying f into the folder that already holds it must throw with the l316 text rather
			// than overwrite or nest.
			FileUtils.copyEntry(new File(dir, "f"), dir.toString(), ctx, null);
			fail();
		} catch (IOException expected) {
			assertEquals(ctx.getString(R.string.l316), expected.getMessage());
		}
		FileUtils.deleteRecursively(new File(to, "f"), null);
		assertFalse(new File(to, "f").exists());
		assertTrue(to.exists());
		// a folder that cannot be listed (listFiles gives null) is copied empty and deleted
		File locked = new File(dir, "locked") {
			public File[] listFiles() { return null; }
		};
		locked.mkdirs();
		FileUtils.copyEntry(locked, to.toString(), ctx, null);
		assertTrue(new File(to, "locked").isDirectory());
		FileUtils.deleteRecursively(locked, null);
		assertFalse(locked.exists());
	}
}
