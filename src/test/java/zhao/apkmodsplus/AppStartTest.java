/*
 * Launches the app as a launcher would and records what its first screen shows, for a folder given
 * as a system property or a small folder made here. It finds the MAIN/LAUNCHER activity through
 * the package manager instead of naming it, so it follows whatever the manifest declares. It
 * stores the folder as the default path and then builds the activity. The title and rows are
 * printed and the window is drawn into a PNG. The rows are only asserted for the made folder,
 * whose content is known.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zhao.apkmodsplus.Utils.AppPrefs;

/**
 * Starts the app as a launcher does: MyApplication, then the activity that the manifest names for
 * MAIN/LAUNCHER, opening the folder given by -Dstart.dir (the README's start command) or, as a test,
 * a folder holding a subfolder and two files. Prints the title and the rows and writes the window
 * to a PNG (-Dstart.png, default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherListsTheDefaultFolder() throws Exception {
		File dir;
		String given = System.getProperty("start.dir");
		if (given != null) {
			dir = new File(given).getCanonicalFile();
		} else {
			// nanoTime keeps the folder name unique across runs; the folder is not deleted
			// afterwards.
			dir = new File(System.getProperty("java.io.tmpdir"), "apkmodsplus-start-" + System.nanoTime());
			new File(dir, "sub").mkdirs();
			new FileOutputStream(new File(dir, "a.txt")).close();
			new FileOutputStream(new File(dir, "b.zip")).close();
		}
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof MyApplication);
		// Stored before the activity is built, because the activity opens on the default path.
		AppPrefs.setDefaultPath(context, dir.toString());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
		// For an activity-alias, targetActivity names the real class; otherwise name is the class
		// itself.
		String name = found.get(0).activityInfo.targetActivity != null ? found.get(0).activityInfo.targetActivity : found.get(0).activityInfo.name;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		String title = ((TextView) activity.findViewById(R.id.v260)).getText().toString();
		ListView list = activity.findViewById(R.id.z261);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i).toString());
		}
		System.out.println("title: " + title);
		for (String row : rows) {
			System.out.println("row: " + row);
		}
		View root = activity.getWindow().getDecorView();
		// Draws the decor view that setup() laid out and made visible, so its width and height are
		// the window's.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File(System.getProperty("start.png", "target/start.png"));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png: " + png.getAbsolutePath());

		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(dir.toString(), title);
		if (given == null) {
			// Unlike ApkModifierTest, this test leaves AppPaths.rootPath as it is, and the
			// expected rows begin with .. above the folder.
			assertEquals(List.of("..", "sub", "a.txt", "b.zip"), rows);
		}
	}
}
