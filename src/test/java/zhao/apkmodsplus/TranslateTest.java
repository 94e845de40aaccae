/*
 * Drives the string editor activity over a compiled resources.arsc and checks where translations
 * land in listHolder.flags. open() points the Baidu preferences at a local server, starts
 * StringPool on the arsc and checks the Settings and Processing rows. Each test opens the
 * translate dialog from the toolbar or a row menu. choose() then sets the engine and target
 * spinners, presses the dialog button and waits out any progress dialog. As the asserts show, each
 * result is the target code, a colon and the source text reversed.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zhao.apkmodsplus.DictManagerTest.dict;
import static zhao.apkmodsplus.DictManagerTest.waitUntil;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.baidu.fanyi.TranslateApiServer;
import com.google.translate.GoogleTranslateServer;
import com.microsoft.translator.BingTranslatorServer;
import com.yandex.translate.YandexTranslateServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.zip.ZipFile;

import org.junit.After;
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

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.AppPrefs;

/** Translation in the string editor, on the resources.arsc that aapt built for the app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TranslateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Its id and key match the preferences set in open(), and the URL returned by start() becomes
	 * baiduApi_url; stop() shuts it after each test.
	 */
	private TranslateApiServer server = new TranslateApiServer("id1", "key1");
	private Context ctx;
	private StringPool pool;
	/**
	 * Row indices of Settings and Processing in listHolder.texts; both are checked in open(), so a
	 * toolbar translation acts on exactly these two rows.
	 */
	private int settings, processing;

	@Before
	public void open() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		AppPaths.dictPath = tmp.newFolder("dict").toString();
		// The Baidu id and key equal the server's, so its sign check passes unless a test
		// overwrites the key.
		PreferencesOf(ctx).putInt("page_entries", 5).putString("baiduApi_id", "id1").putString("baiduApi_key", "key1").putString("baiduApi_url", server.start()).commit();
		Properties config = new Properties();
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		File arsc = new File(tmp.getRoot(), "resources.arsc");
		try (ZipFile ap = new ZipFile(config.getProperty("android_resource_apk"))) {
			Files.copy(ap.getInputStream(ap.getEntry("resources.arsc")), arsc.toPath());
		}
		pool = Robolectric.buildActivity(StringPool.class, new Intent().putExtra("resourceFile", arsc.toString())).setup().get();
		// The indices taken below are only valid once the adapter exists and the loaded texts
		// include Processing.
		waitUntil(() -> pool.mAdapter != null && pool.listHolder.texts.contains("Processing"));
		settings = pool.listHolder.texts.indexOf("Settings");
		processing = pool.listHolder.texts.indexOf("Processing");
		pool.mAdapter.toggleChecked(settings);
		pool.mAdapter.toggleChecked(processing);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static android.content.SharedPreferences.Editor PreferencesOf(Context c) {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(c).edit();
	}

	/** Toolbar translate button, engine and target language chosen, then the dialog's Translate button. */
	private void translate(int engine, int target) throws Exception {
		pool.findViewById(R.id.t277).performClick();
		choose(engine, target);
	}

	private void choose(int engine, int target) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A negative engine or target leaves the dialog's current choice, which is how tests take
		// the defaults.
		if (engine >= 0)
			((Spinner) dialog.findViewById(R.id.m282)).setSelection(engine);
		// Idling between the two spinners lets work posted by the engine selection run before the
		// target position is set.
		shadowOf(Looper.getMainLooper()).idle();
		if (target >= 0)
			((Spinner) dialog.findViewById(R.id.l285)).setSelection(target);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		// Waits only when the latest dialog is a progress dialog; otherwise, as when an alert is
		// up, it returns at once.
		if (shown instanceof ProgressDialog)
			waitUntil(() -> !shown.isShowing());
	}

	@Test
	public void baiduFillsTheSelectedRows() throws Exception {
		// Engine 1 is the one saved as baidu below, and target 8 yields the code en in the
		// results.
		translate(1, 8);
		assertEquals("en:sgnitteS", pool.listHolder.flags.get(settings));
		assertEquals("en:gnissecorP", pool.listHolder.flags.get(processing));
		assertEquals("baidu", AppPrefs.getTranslator(ctx));
		assertEquals("", pool.listHolder.flags.get(pool.listHolder.texts.indexOf("Old theme")));
	}

	@Test
	public void rowMenuTranslatesThatRowOnly() throws Exception {
		StringPoolTest.editor(pool, "Settings");
		// The row menu's first item opens the translate dialog for that row alone, so choose()
		// runs without the toolbar click.
		StringPoolTest.menu(pool, "Settings").choose(0);
		choose(1, 8);
		assertEquals("en:sgnitteS", pool.listHolder.flags.get(settings));
		assertEquals("", pool.listHolder.flags.get(processing));
	}

	@Test
	public void wrongSignReachesTheUserAsAnError() throws Exception {
		// The key no longer matches the server's, so the sign check fails, the answer lacks
		// trans_result and the resulting JSONException text is shown in an alert.
		PreferencesOf(ctx).putString("baiduApi_key", "other").commit();
		translate(1, 8);
		assertEquals("org.json.JSONException: No value for trans_result",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", pool.listHolder.flags.get(settings));
	}

	@Test
	public void dictionaryIgnoresCaseAndLeavesEditedRows() throws Exception {
		dict(AppPaths.dictPath + "/fr.db", "settings", "Réglages", "processing", "Traitement");
		// A non-empty flag marks the row as edited, so the dictionary entry for processing must
		// not replace it.
		pool.listHolder.flags.set(processing, "Mine");
		// Engine 4 uses the dictionary written above; its key settings matches the row Settings
		// despite the case.
		translate(4, -1);
		assertEquals("Réglages", pool.listHolder.flags.get(settings));
		assertEquals("Mine", pool.listHolder.flags.get(processing));
	}

	@Test
	public void googleBingAndYandexFillTheSelectedRows() throws Exception {
		GoogleTranslateServer google = new GoogleTranslateServer();
		BingTranslatorServer bing = new BingTranslatorServer("bing1");
		YandexTranslateServer yandex = new YandexTranslateServer("yandex1");
		PreferencesOf(ctx).putString("googleApi_url", google.start()).putString("bingApi_url", bing.start()).putString("bingApi_id", "bing1")
				.putString("yandexApi_url", yandex.start()).putString("yandexApi_key", "other").commit();
		translate(-1, 15); // the default engine, Google, to German
		assertEquals("de:sgnitteS", pool.listHolder.flags.get(settings));
		assertEquals("de:gnissecorP", pool.listHolder.flags.get(processing));
		// Flags are cleared between runs so each assertion sees only the latest engine's output.
		Collections.fill(pool.listHolder.flags, "");
		translate(2, 5);
		assertEquals("zh-CHS:sgnitteS", pool.listHolder.flags.get(settings));
		Collections.fill(pool.listHolder.flags, "");
		// Yandex first has the key other, which the server refuses with HTTP 401 shown in an alert
		// and no flags filled; the second run uses the right key.
		translate(3, 6);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("HTTP response code: 401"));
		assertEquals("", pool.listHolder.flags.get(settings));
		PreferencesOf(ctx).putString("yandexApi_key", "yandex1").commit();
		translate(3, 6);
		assertEquals("zh:gnissecorP", pool.listHolder.flags.get(processing));
		google.stop();
		bing.stop();
		yandex.stop();
	}
}
