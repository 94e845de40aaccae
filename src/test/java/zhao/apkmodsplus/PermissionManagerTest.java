/*
 * Opens the permission editor on app.apk, a copy of the resource APK, through the main screen as a
 * user does, and checks the listed rows, check-all and check-none, saving twice, cancelling and a
 * save that fails. A save hands the editor's result back to ApkModifier, which writes the new
 * manifest into the APK in the background; tests wait for its progress view to hide before they
 * read the file. One test drives AxmlEditor directly on the manifest to cover names that grow,
 * shrink, or need the long length form.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.res.editor.AxmlEditor;

/**
 * Edits the requested permissions of aapt's resources.ap_ (the app's own binary manifest) copied
 * as app.apk, through the APK action dialog's r192 button as the main screen does.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PermissionManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File apk;
	private ApkModifier modifier;
	/**
	 * The request that openEditor captured, kept so that uncheckAndLeave can deliver the editor's
	 * result against it.
	 */
	private ShadowActivity.IntentForResult request;

	@Before
	public void setUp() throws Exception {
		File dir = tmp.newFolder("files");
		// The key store and work directories share one temporary folder, so nothing is written
		// outside it.
		AppPaths.keyStoreDir = AppPaths.workDir = tmp.newFolder("keys").toString();
		Properties config = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		apk = new File(dir, "app.apk");
		Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath());
		// The main screen opens in the folder holding app.apk, so its list shows the file.
		AppPrefs.setDefaultPath(RuntimeEnvironment.getApplication(), dir.toString());
		modifier = Robolectric.buildActivity(ApkModifier.class).setup().get();
	}

	private PermissionManager openEditor(File apk) {
		ListView files = modifier.findViewById(R.id.z261);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			// Clicks every row whose item text matches the file name; the APK action dialog this
			// opens is the latest dialog.
			if (files.getAdapter().getItem(i).toString().equals(apk.getName())) shadowOf(files).performItemClick(i);
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.r192).performClick();
		request = shadowOf(modifier).getNextStartedActivityForResult();
		// The main screen asks for a result with request code 11 and passes the APK path as
		// apkFile.
		assertEquals(11, request.requestCode);
		assertEquals(apk.toString(), request.intent.getStringExtra("apkFile"));
		return Robolectric.buildActivity(PermissionManager.class, request.intent).setup().get();
	}

	/** Each row as "title|subtitle|checked". */
	private static List<String> rows(PermissionManager editor) {
		ListView list = editor.getListView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.s255)).getText() + "|" + ((TextView) row.findViewById(R.id.m256)).getText()
					+ "|" + ((CheckBox) row.findViewById(R.id.g257)).isChecked());
		}
		return rows;
	}

	/** Unchecks rows 0 and 2, presses back, answers the save question and hands the result to ApkModifier. */
	private int uncheckAndLeave(PermissionManager editor, int button) throws Exception {
		// Rows start checked, so these clicks uncheck rows 0 and 2.
		shadowOf(editor.getListView()).performItemClick(0);
		shadowOf(editor.getListView()).performItemClick(2);
		editor.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		KeyManagerTest.idleUntil(editor::isFinishing);
		// receiveResult hands the editor's code and intent to the main screen's onActivityResult,
		// as the system does after finish.
		shadowOf(modifier).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		return shadowOf(editor).getResultCode();
	}

	@Test
	public void listsRequestedPermissionsWithDescriptionsAllCheckedThenNoneAndAll() throws Exception {
		PermissionManager editor = openEditor(apk);
		List<String> rows = rows(editor);
		String[] requested = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageArchiveInfo(apk.toString(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
		// One row per requested permission, in the manifest's order and all checked; a known
		// permission carries a description that starts with a space.
		assertEquals(requested.length, rows.size());
		assertTrue(rows.size() >= 3);
		assertTrue(rows.contains("android.permission.INTERNET| Open network connections|true"));
		for (int i = 0; i < rows.size(); i++) {
			assertTrue(rows.get(i), rows.get(i).startsWith(requested[i] + "|") && rows.get(i).endsWith("|true"));
		}
		// The options menu is built through the looper, so it is idled before the menu is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shadowOf(editor).getOptionsMenu().findItem(R.id.archive_select_none).isVisible());
		shadowOf(editor).clickMenuItem(R.id.archive_select_none);
		assertTrue(rows(editor).stream().allMatch(row -> row.endsWith("|false")));
		shadowOf(editor).clickMenuItem(R.id.archive_select_all);
		// Check all brings back exactly the starting rows.
		assertEquals(rows, rows(editor));
	}

	@Test
	public void savingTwiceWritesTheManifestWithoutTheUncheckedPermissions() throws Exception {
		File saved = apk;
		List<String> expected = rows(openEditor(apk));
		// Two rounds: each unchecks rows 0 and 2 of the list as it is then, so the second save
		// removes two more permissions.
		for (int save = 1; save <= 2; save++) {
			assertEquals(Activity.RESULT_OK, uncheckAndLeave(openEditor(saved), DialogInterface.BUTTON_POSITIVE));
			// The save is written in the background, and the progress view hides when it is done.
			KeyManagerTest.idleUntil(() -> modifier.progress_view.getVisibility() == View.GONE);
			// Reopened under another name: the test JVM keeps the first parse of a path's archive.
			File written = saved;
			saved = new File(apk.getParent(), "saved" + save + ".apk");
			Files.copy(written.toPath(), saved.toPath());
			// refresh(false) lists the folder again, so the copy can be found by name.
			modifier.refresh(false);
			// Index 2 goes before index 0 so that the second index still names the same row; rows
			// [a, b, c, d] become [b, d].
			expected.remove(2);
			expected.remove(0);
			assertEquals(expected, rows(openEditor(saved)));
		}
	}

	@Test
	public void manifestRewriteTakesLongerShorterAndLongFormStrings() throws Exception {
		String[] requested = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageArchiveInfo(apk.toString(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Replacements longer (19 + 400 characters), shorter ("a.b") and a little longer than the
		// first three requested names; the rest must come back unchanged and in order.
		List<String> names = List.of("android.permission." + "L".repeat(400), "a.b", requested[2] + "_LONGER");
		File edited = new File(apk.getParent(), "edited.apk");
		try (ZipFile in = new ZipFile(apk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(edited))) {
			for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				out.putNextEntry(new ZipEntry(entry.getName()));
				if (entry.getName().equals("AndroidManifest.xml")) {
					// Only the manifest is rewritten; every other entry is copied byte for byte.
					AxmlEditor.parse(in.getInputStream(entry)).replaceStrings(List.of(requested).subList(0, 3), names, out);
				} else {
					out.write(in.getInputStream(entry).readAllBytes());
				}
			}
		}
		String[] now = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageArchiveInfo(edited.toString(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertEquals(names, List.of(now).subList(0, 3));
		assertEquals(List.of(requested).subList(3, requested.length), List.of(now).subList(3, now.length));
		// a string over 0x7FFF characters takes the two-word length of a UTF-16 pool (the framework
		// refuses names that long, so it is read back by AxmlEditor)
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipFile in = new ZipFile(edited)) {
			// 40000 is above 0x7FFF (32767), so the pool written here needs the long length form.
			AxmlEditor.parse(in.getInputStream(in.getEntry("AndroidManifest.xml"))).replaceStrings(List.of("a.b"), List.of("L".repeat(40000)), out);
		}
		List<String> strings = new ArrayList<>();
		AxmlEditor.parse(new ByteArrayInputStream(out.toByteArray())).readStrings(strings);
		assertTrue(strings.contains("L".repeat(40000)));
		// The 419-character name from the first rewrite must survive the second.
		assertTrue(strings.contains(names.get(0)));
	}

	@Test
	public void aSaveThatFailsShowsTheErrorAndStaysOpen() throws Exception {
		PermissionManager editor = openEditor(apk);
		// Emptying the APK after the editor has read it makes the save fail.
		Files.write(apk.toPath(), new byte[0]);
		shadowOf(editor.getListView()).performItemClick(0);
		editor.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The error shows in a dialog whose message names the exception, and the editor stays
		// open.
		KeyManagerTest.idleUntil(() -> String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("Exception"));
		assertFalse(editor.isFinishing());
	}

	@Test
	public void cancelLeavesTheApkAsItWas() throws Exception {
		byte[] original = Files.readAllBytes(apk.toPath());
		// The negative answer discards the edits: RESULT_CANCELED, identical bytes and no .bak
		// file.
		assertEquals(Activity.RESULT_CANCELED, uncheckAndLeave(openEditor(apk), DialogInterface.BUTTON_NEGATIVE));
		assertArrayEquals(original, Files.readAllBytes(apk.toPath()));
		assertFalse(new File(apk + ".bak").exists());
	}
}
