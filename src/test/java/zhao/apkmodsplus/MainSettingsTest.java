/*
 * Drives the settings screen the way a user reaches it, from the main screen's menu, and checks
 * that each preference reaches the code that reads it: the main file list, the theme a restarted
 * main screen takes, the launcher components, signing after a manifest edit, and the AppPrefs
 * getters. The main screen reads these settings when it is set up, so the tests build a fresh one
 * after changing a preference. start() points the key store directory and the default path at
 * temporary folders, so each test begins with an empty home folder and no keys. The looper is
 * paused, so posted work runs only when a helper idles it.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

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
import org.robolectric.util.ReflectionHelpers;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.KeyInfo;
import zhao.apkmodsplus.Utils.signing.KeyParams;
import zhao.apkmodsplus.Utils.signing.KeyStoreHelper;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainSettingsTest {
	/**
	 * TemporaryFolder gives each test its own new "keys" and "home" folders and deletes them
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context ctx;
	private File home;

	@Before
	public void start() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// AppPaths.keyStoreDir is static, so it is set again before every test; the key list in
		// the settings and the auto-sign test both read it.
		AppPaths.keyStoreDir = tmp.newFolder("keys").toString();
		home = tmp.newFolder("home");
		AppPrefs.setDefaultPath(ctx, home.toString());
	}

	/** The main screen, then its settings item, as the user reaches the settings. */
	private MainSettings settings() {
		Activity main = Robolectric.buildActivity(ApkModifier.class).setup().get();
		// The intent that clicking menu item w294 starts is handed to the built MainSettings, so
		// the screen gets whatever extras the main screen put in it.
		shadowOf(main).clickMenuItem(R.id.w294);
		return Robolectric.buildActivity(MainSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Applies a value the way the preference framework does: the change listener runs first, and
	 * the value is stored only if there is no listener or it returns true, so a rejecting listener
	 * leaves the old value. ListPreference and EditTextPreference take a String and
	 * CheckBoxPreference a Boolean; any other type, or a value of the wrong type, ends in a
	 * ClassCastException.
	 */
	private static void change(Preference p, Object value) {
		if (p.getOnPreferenceChangeListener() == null || p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) {
			if (p instanceof ListPreference)
				((ListPreference) p).setValue((String) value);
			else if (p instanceof CheckBoxPreference)
				((CheckBoxPreference) p).setChecked((Boolean) value);
			else
				((EditTextPreference) p).setText((String) value);
		}
	}

	/**
	 * Binds every row of the main list afresh through its adapter and joins the s255 and m256
	 * texts as "name|details", for example "big.txt|2.00K   ".
	 */
	private static List<String> rows(Activity main) {
		ListView list = main.findViewById(R.id.z261);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.s255)).getText() + "|" + ((TextView) row.findViewById(R.id.m256)).getText());
		}
		return names;
	}

	/** The last row's icon, as a fresh bind shows it. */
	private static Bitmap icon(Activity main) {
		ListView list = main.findViewById(R.id.z261);
		// A new row view is bound on each call, so the drawable shows what the adapter holds at
		// that moment, not a recycled view.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.o254)).getDrawable()).getBitmap();
	}

	/**
	 * Idles the main looper and sleeps 10 ms up to 3000 times, so work done on other threads can
	 * post back; the last assertion fails the test if the condition still does not hold after
	 * about 30 seconds of sleeping.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void ok(AlertDialog dialog) {
		// Idling after the click runs the work the button posts before the test looks at the
		// result.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void defaultFolderIsPickedAndOpenedNextStart() throws Exception {
		File sub = tmp.newFolder("home", "work");
		MainSettings s = settings();
		Preference path = s.findPreference("pref_key_default_path");
		// Before any change the summary shows the folder set in start().
		assertEquals(home.toString(), path.getSummary());
		s.onPreferenceClick(path);
		AlertDialog browser = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) shadowOf(browser).getView();
		// The browser lists entry names; clicking "work" enters that subfolder, so OK picks it.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals("work"))
				list.performItemClick(null, i, i);
		ok(browser);
		assertEquals(sub.toString(), path.getSummary());
		// A freshly built main screen opens in the chosen folder and shows it in v260.
		Activity main = Robolectric.buildActivity(ApkModifier.class).setup().get();
		assertEquals(sub.toString(), ((TextView) main.findViewById(R.id.v260)).getText().toString());
	}

	@Test
	public void listSettingsChangeTheMainList() throws Exception {
		// 2048 bytes are shown as "2.00K" and the empty file as "0B".
		new FileOutputStream(new File(home, "big.txt")).write(new byte[2048]);
		new File(home, "small.txt").createNewFile();
		new File(home, ".hidden").createNewFile();
		MainSettings s = settings();
		// With size sorting, hidden files off and time off, the first rows are "..", then big.txt
		// before small.txt (2048 bytes before 0), each details text keeping its trailing spaces,
		// and ".hidden" is left out.
		change(s.findPreference("pref_key_sort_method"), "sort_by_size");
		change(s.findPreference("pref_key_show_hide"), false);
		change(s.findPreference("pref_key_show_time"), false);
		// The sort list's change listener sets its summary to the i433 string.
		assertEquals(s.getString(R.string.i433), s.findPreference("pref_key_sort_method").getSummary());
		Activity main = Robolectric.buildActivity(ApkModifier.class).setup().get();
		assertEquals(List.of("..|", "big.txt|2.00K   ", "small.txt|0B   "), rows(main).subList(0, 3));
		// Turning size off as well leaves the details text empty, and hidden files back on brings
		// ".hidden" into the list.
		change(s.findPreference("pref_key_show_size"), false);
		change(s.findPreference("pref_key_show_hide"), true);
		main = Robolectric.buildActivity(ApkModifier.class).setup().get();
		assertTrue(rows(main).contains(".hidden|"));
		assertTrue(rows(main).contains("big.txt|"));
	}

	@Test
	public void themeAndColourRestartIntoTheNewTheme() {
		MainSettings s = settings();
		// Picking a theme finishes the settings and starts the main screen again, so the theme is
		// applied when it is created.
		change(s.findPreference("pref_key_theme"), "material_light");
		assertTrue(s.isFinishing());
		Intent restart = shadowOf(s).getNextStartedActivity();
		assertEquals(ApkModifier.class.getName(), restart.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(ApkModifier.class, restart).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.x262).getVisibility());

		s = settings();
		// In the colour picker's grid, clicking the view at position 4 and then OK stores colour 4
		// and restarts the main screen again.
		s.onPreferenceClick(s.findPreference("pref_key_default_theme_color"));
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		GridView grid = (GridView) shadowOf(picker).getView();
		grid.getAdapter().getView(4, null, grid).performClick();
		ok(picker);
		assertEquals(4, AppPrefs.getThemeColor(ctx));
		restart = shadowOf(s).getNextStartedActivity();
		main = Robolectric.buildActivity(ApkModifier.class, restart).setup().get();
		// Column 1 of THEMES_ID, because material_light, chosen above, stays stored for the rest
		// of this test.
		assertEquals(MainSettings.THEMES_ID[4][1], (int) shadowOf(main).callGetThemeResId());
	}

	@Test
	public void thumbnailSettingShowsTheImageOrItsIcon() throws Exception {
		// A 200 by 100 image, so its thumbnail is twice as wide as it is high, while the file-type
		// icon is square.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(home, "pic.png"));
		MainSettings s = settings();
		Activity main = Robolectric.buildActivity(ApkModifier.class).setup().get();
		// The thumbnail is made off the main thread and the row shows it only once it is ready,
		// hence the wait.
		idleUntil(() -> icon(main).getWidth() == 2 * icon(main).getHeight()); // the thumbnail, bound again
		// Switching thumbnails off takes effect on the main screen already open, without building
		// it again.
		change(s.findPreference("pref_key_show_thumb"), false);
		assertEquals(icon(main).getWidth(), icon(main).getHeight()); // the image icon
	}

	@Test
	public void launcherIconSwitchesComponents() {
		MainSettings s = settings();
		// "new" disables the ApkModifier component and enables secondLuncherActivity; "old"
		// enables ApkModifier again.
		change(s.findPreference("pref_key_icon"), "new");
		PackageManager pm = ctx.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(new ComponentName(ctx, ApkModifier.class)));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(ctx, "zhao.apkmodsplus.secondLuncherActivity")));
		change(s.findPreference("pref_key_icon"), "old");
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(new ComponentName(ctx, ApkModifier.class)));
	}

	@Test
	public void autoSignSignsReplacedEntriesWithTheChosenKey() throws Exception {
		// Builds a real RSA key store with subject CN=Mine and, beside it, a serialized KeyInfo
		// named after the key store plus ".obj" that holds its path, passwords and alias.
		File key = new File(AppPaths.keyStoreDir, "mine.keystore");
		KeyStoreHelper.createKeyStore(key.toString(), "sp".toCharArray(), "mine", "kp".toCharArray(), "RSA", 1024, 1, new KeyParams("Mine", "", "", "", ""));
		KeyInfo info = new KeyInfo();
		info.path = key.toString();
		info.storePw = "sp";
		info.aliasName = "mine";
		info.aliasPw = "kp";
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(key + ".obj"))) {
			out.writeObject(info);
		}
		MainSettings s = settings();
		ListPreference keys = (ListPreference) s.findPreference("pref_key_customKey");
		// The custom key list stays disabled until automatic signing is on; its entry at index 1
		// is the key store found in keyStoreDir.
		assertFalse(keys.isEnabled());
		assertEquals("mine.keystore", keys.getEntries()[1].toString());
		change(s.findPreference("pref_key_auto_sign"), true);
		assertTrue(keys.isEnabled());
		// Value "1" selects that key store.
		change(keys, "1");
		// the permission editor's result: the manifest goes back into the APK, which is then signed
		Properties cfg = new Properties();
		cfg.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		File apk = new File(home, "x.apk");
		Files.copy(new File(cfg.getProperty("android_resource_apk")).toPath(), apk.toPath());
		try (ZipFile z = new ZipFile(apk)) {
			// back_data is static and holds the manifest bytes a permission edit returns, so it
			// has to be set before the result is delivered.
			ApkModifier.back_data = z.getInputStream(z.getEntry("AndroidManifest.xml")).readAllBytes();
		}
		ApkModifier main = Robolectric.buildActivity(ApkModifier.class).setup().get();
		// Request code 11 with RESULT_OK and the apkFile extra is what the permission editor hands
		// back; writing and signing then run in the background until progress_view is hidden.
		main.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("apkFile", apk.toString()));
		idleUntil(() -> main.progress_view.getVisibility() == View.GONE);
		try (ZipFile z = new ZipFile(apk)) {
			// The signature block is the first META-INF entry ending in .RSA, .DSA or .EC; its
			// certificate's subject must be the chosen key's CN=Mine.
			ZipEntry block = z.stream().filter(e -> e.getName().matches("META-INF/.*\\.(RSA|DSA|EC)")).findFirst().get();
			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificates(z.getInputStream(block)).iterator().next();
			assertEquals("CN=Mine", ((X509Certificate) cert).getSubjectX500Principal().getName());
		}
	}

	@Test
	public void keyManagerItemOpensKeyManager() {
		MainSettings s = settings();
		s.onPreferenceClick(s.findPreference("pref_key_keyManager"));
		assertEquals(KeyManager.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void otherKeysAreStoredAsTheirGettersRead() {
		MainSettings s = settings();
		// Numbers go in as text, and AppPrefs.getPageEntries and getFontSize read them back as
		// ints.
		change(s.findPreference("page_entries"), "50");
		change(s.findPreference("fontsize"), "18");
		change(s.findPreference("baiduApi_id"), "id1");
		change(s.findPreference("baiduApi_url"), "http://127.0.0.1:1/t");
		change(s.findPreference("pref_key_default_encoding"), "GBK");
		assertEquals(50, AppPrefs.getPageEntries(ctx));
		assertEquals(18, AppPrefs.getFontSize(ctx));
		assertEquals("id1", AppPrefs.getBaiduApiId(ctx));
		assertEquals("http://127.0.0.1:1/t", AppPrefs.getBaiduApiUrl(ctx));
		assertEquals("GBK", AppPrefs.getDefaultEncoding(ctx));
		// These preferences are only checked to be on the screen.
		for (String key : new String[] { "page_style", "bingApi_id", "yandexApi_key", "baiduApi_key", "pref_key_show_thumb", "pref_key_show_method", "pref_key_random_theme" })
			assertTrue(key, s.findPreference(key) != null);
	}

	@Test
	public void itemWidthIsStoredAsInt() {
		MainSettings s = settings();
		EditTextPreference width = (EditTextPreference) s.findPreference("item_width");
		// The field starts at the default 60; a change finishes the settings and is stored as an
		// int under item_width, not as a String.
		assertEquals("60", width.getText());
		change(width, "72");
		assertTrue(s.isFinishing());
		assertEquals(72, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("item_width", 0));
		assertEquals(72, AppPrefs.getItemWidth(ctx, false));
	}

	@Test
	public void setThemePicksPerSettingAndSdk() {
		// Theme id 0, so the assertions see only what setTheme sets.
		ContextThemeWrapper w = new ContextThemeWrapper(ctx, 0);
		// With true and the default settings the result is Theme_Black.
		MainSettings.setTheme(w, true);
		assertEquals(android.R.style.Theme_Black, w.getThemeResId());
		AppPrefs.setTheme(ctx, "holo_light");
		MainSettings.setTheme(w, false);
		assertEquals(android.R.style.Theme_Holo_Light, w.getThemeResId());
		AppPrefs.setTheme(ctx, "holo_black");
		MainSettings.setTheme(w, false);
		assertEquals(android.R.style.Theme_Holo, w.getThemeResId());
		// Material themes take their id from THEMES_ID, by colour row and then column 0 for black
		// or 1 for light, so colour 7 with material_black gives THEMES_ID[7][0].
		AppPrefs.setThemeColor(ctx, 7);
		AppPrefs.setTheme(ctx, "material_black");
		MainSettings.setTheme(w, false);
		assertEquals(MainSettings.THEMES_ID[7][0], w.getThemeResId());
		// With random theme on, the expected id is worked out from the colour and theme read back
		// from the preferences, so setTheme has to store what it picks.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_key_random_theme", true).commit();
		MainSettings.setTheme(w, false);
		int row = AppPrefs.getThemeColor(ctx), col = AppPrefs.getTheme(ctx).equals("material_light") ? 1 : 0;
		assertEquals(MainSettings.THEMES_ID[row][col], w.getThemeResId());
		// At SDK level 19 setTheme leaves the theme at 0; SDK_INT is a static field, so the
		// finally block sets it back for the tests that follow in the same sandbox.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		try {
			ContextThemeWrapper old = new ContextThemeWrapper(ctx, 0);
			MainSettings.setTheme(old, false);
			assertEquals(0, old.getThemeResId());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}
}
