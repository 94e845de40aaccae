/*
 * Robolectric tests for the KeyManager activity, opened the same way ApkModifier's sign dialog
 * opens it: listing keystores, showing, creating, importing and deleting keys, then signing an APK
 * with a listed key. Every keystore may have a companion "<name>.obj" file with a serialized
 * KeyInfo (path, store password, alias, alias password), which loadKeyInfo reads back. Index 0 of
 * the list is always the built-in key, so stored keys start at index 1. Key creation, import and
 * signing finish outside the click, so the tests wait with idleUntil under the paused looper.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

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
import zhao.apkmodsplus.Utils.FileEntry;
import zhao.apkmodsplus.Utils.KeyInfo;
import zhao.apkmodsplus.Utils.signing.KeyParams;
import zhao.apkmodsplus.Utils.signing.KeyStoreHelper;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeyManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir, keys;
	private ApkModifier modifier;

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder("files");
		keys = tmp.newFolder("keys");
		// Keystores and the work folder share one temporary folder, while the default path, where
		// app.apk and imported files sit, is a separate "files" folder.
		AppPaths.keyStoreDir = AppPaths.workDir = keys.toString();
		AppPrefs.setDefaultPath(RuntimeEnvironment.getApplication(), dir.toString());
		modifier = Robolectric.buildActivity(ApkModifier.class).setup().get();
	}

	/**
	 * It polls up to 3000 times with a 10 ms sleep, and then idles once more after the condition
	 * holds. That last idle runs the final posted callbacks before the assertion.
	 */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** Opens the key manager as the sign dialog's c491 button does. */
	private KeyManager openKeyManager() {
		// app.apk does not have to exist for the dialog to open. The captured intent is replayed
		// so KeyManager gets the same extras the dialog sets.
		modifier.showSignDialog(new File(dir, "app.apk"));
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		Intent intent = shadowOf(modifier).getNextStartedActivity();
		return Robolectric.buildActivity(KeyManager.class, intent).setup().get();
	}

	/** Each row as "title|subtitle", as the list shows it. */
	private static List<String> rows(KeyManager manager) {
		ListView list = manager.getListView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView inflates a fresh row for each position, so rows can be
			// read without the ListView being laid out.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.s255)).getText() + "|" + ((TextView) row.findViewById(R.id.m256)).getText());
		}
		return rows;
	}

	/**
	 * It searches depth-first for the first ListView in the view tree, returning null when there
	 * is none. The import browser's list has no id to look up.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) return (ListView) view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * The keystore file is left empty, so only the stored details are exercised, unless a real
	 * keystore is later written over the same path, as in the wrong-password test.
	 */
	private File keyWithInfo(String name, String storePw, String alias, String aliasPw) throws Exception {
		File key = new File(keys, name);
		new FileOutputStream(key).close();
		KeyInfo info = new KeyInfo();
		info.path = key.toString();
		info.storePw = storePw;
		info.aliasName = alias;
		info.aliasPw = aliasPw;
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(key + ".obj"))) {
			out.writeObject(info);
		}
		return key;
	}

	/** Options item q290, fills the form, OK, and waits until KeyCreateTask has listed the key. */
	private void createKey(KeyManager manager, String file) throws Exception {
		// Creation finishes in KeyCreateTask after OK, so the count from before is used to wait
		// for exactly one new row.
		int before = manager.getListAdapter().getCount();
		shadowOf(manager).clickMenuItem(R.id.q290);
		AlertDialog dialog = latest();
		type(dialog, R.id.q242, file);
		type(dialog, R.id.l244, "storepass");
		type(dialog, R.id.l245, "mykey");
		type(dialog, R.id.x246, "keypass");
		type(dialog, R.id.w247, "25");
		// OK stays disabled until x248 and w250 are filled too. The values come back in the
		// certificate: w247 as a 25-year validity and x248 as CN=Test Key.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		type(dialog, R.id.x248, "Test Key");
		type(dialog, R.id.w250, "Tests");
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> manager.getListAdapter().getCount() == before + 1);
	}

	@Test
	public void listsBuiltInKeyFirstThenKeystoresInSignDialogOrder() throws Exception {
		// Only regular files ending exactly in lowercase ".keystore" are listed. That excludes
		// notes.txt, UP.KEYSTORE and the sub.keystore folder, which leaves three rows with the
		// built-in one.
		for (String name : new String[]{"one.keystore", "two.keystore", "notes.txt", "UP.KEYSTORE"}) {
			new FileOutputStream(new File(keys, name)).close();
		}
		new File(keys, "sub.keystore").mkdir();
		List<String> rows = rows(openKeyManager());
		assertEquals(3, rows.size());
		assertEquals("default|inside", rows.get(0));
		assertTrue(rows.contains("one.keystore|" + new File(keys, "one.keystore")));
		assertTrue(rows.contains("two.keystore|" + new File(keys, "two.keystore")));
		// the sign dialog's key spinner indexes the same list
		modifier.showSignDialog(new File(dir, "app.apk"));
		// Index i of the sign dialog's spinner must name the same key as list row i, because the
		// dialog picks keys by position.
		Spinner spinner = latest().findViewById(R.id.l211);
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(rows.get(i).split("\\|")[0], spinner.getAdapter().getItem(i));
		}
	}

	@Test
	public void tappingAKeyShowsItsStoredDetails() throws Exception {
		keyWithInfo("k.keystore", "spw", "alias1", "apw");
		KeyManager manager = openKeyManager();
		// Row 1 shows the passwords and alias read from the .obj file, while row 0 shows the
		// built-in key's alias.
		shadowOf(manager.getListView()).performItemClick(1);
		AlertDialog dialog = latest();
		assertEquals("spw", ((TextView) dialog.findViewById(R.id.l244)).getText().toString());
		assertEquals("alias1", ((TextView) dialog.findViewById(R.id.l245)).getText().toString());
		assertEquals("apw", ((TextView) dialog.findViewById(R.id.x246)).getText().toString());
		shadowOf(manager.getListView()).performItemClick(0);
		assertEquals("androiddebugkey", ((TextView) latest().findViewById(R.id.l245)).getText().toString());
	}

	@Test
	public void createsAKeystoreWithTheFormsValues() throws Exception {
		KeyManager manager = openKeyManager();
		createKey(manager, "made.keystore");
		File made = new File(keys, "made.keystore");
		assertTrue(rows(manager).contains("made.keystore|" + made));
		// get(1) skips the built-in entry at index 0.
		KeyInfo info = KeyManager.loadKeyInfo((FileEntry) KeyManager.loadKeyStores().get(1));
		assertEquals("mykey", info.aliasName);
		assertEquals("keypass", info.aliasPw);
		KeyStore store = KeyStore.getInstance("PKCS12", new org.bouncycastle.jce.provider.BouncyCastleProvider());
		try (InputStream in = new FileInputStream(made)) {
			store.load(in, "storepass".toCharArray());
		}
		X509Certificate cert = (X509Certificate) store.getCertificate("mykey");
		// Subject equal to issuer shows the certificate is self-signed.
		assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
		assertTrue(cert.getSubjectX500Principal().getName().contains("CN=Test Key"));
		assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
		// Dividing by 365-day years still gives 25 despite leap days: (25 * 365 + 6) days / 365
		// truncates to 25.
		long years = (cert.getNotAfter().getTime() - cert.getNotBefore().getTime()) / (365L * 24 * 3600 * 1000);
		assertEquals(25, years);
		assertNotNull(store.getKey("mykey", "keypass".toCharArray()));
	}

	@Test
	public void importsAPickedKeystoreWithItsPasswords() throws Exception {
		// The keystore is created in the default path folder, which is where the f293 file browser
		// lists files.
		KeyStoreHelper.createKeyStore(new File(dir, "ext.keystore").toString(), "sp".toCharArray(), "ext", "kp".toCharArray(),
				"RSA", 1024, 1, new KeyParams("Ext", "", "", "", ""));
		KeyManager manager = openKeyManager();
		shadowOf(manager).clickMenuItem(R.id.f293);
		ListView files = findList(latest().getWindow().getDecorView());
		int pos = -1;
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			if (files.getAdapter().getItem(i).toString().equals("ext.keystore")) pos = i;
		}
		shadowOf(files).performItemClick(pos);
		AlertDialog dialog = latest();
		type(dialog, R.id.l244, "sp");
		type(dialog, R.id.l245, "ext");
		// OK stays disabled until x246, the alias password, is filled.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		type(dialog, R.id.x246, "kp");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> manager.getListAdapter().getCount() == 2);
		File copy = new File(keys, "ext.keystore");
		assertTrue(Files.exists(copy.toPath()));
		KeyInfo info = KeyManager.loadKeyInfo((FileEntry) KeyManager.loadKeyStores().get(1));
		// The stored path points to the copy in the keys folder, not the picked original.
		assertEquals(copy.toString(), info.path);
		assertEquals("sp", info.storePw);
		assertEquals("ext", info.aliasName);
		assertEquals("kp", info.aliasPw);
	}

	@Test
	public void deleteRemovesTheKeystoreAndItsDetails() throws Exception {
		File key = keyWithInfo("gone.keystore", "a", "b", "c");
		KeyManager manager = openKeyManager();
		ListView list = manager.getListView();
		// populateItems creates the child views, so getChildAt(1) exists for the long click. Item
		// 0 of the menu that follows, then OK, performs the delete.
		shadowOf(list).populateItems();
		list.getChildAt(1).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(latest()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(key.exists());
		assertFalse(new File(key + ".obj").exists());
		assertEquals(List.of("default|inside"), rows(manager));
	}

	@Test
	public void keyInfoRefusesAForeignClass() throws Exception {
		File key = new File(keys, "bad.keystore");
		new FileOutputStream(key).close();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(key + ".obj"))) {
			// An ArrayList stands where a KeyInfo is expected. loadKeyInfo must throw
			// InvalidClassException naming java.util.ArrayList instead of returning the object.
			out.writeObject(new java.util.ArrayList<>(List.of("x")));
		}
		try {
			KeyManager.loadKeyInfo((FileEntry) KeyManager.loadKeyStores().get(1));
			throw new AssertionError("loaded a foreign class");
		} catch (InvalidClassException expected) {
			assertTrue(expected.getMessage().contains("java.util.ArrayList"));
		}
	}

	/** Signs app.apk (aapt's resources.ap_) from the sign dialog with key 1 of the list. */
	private void signWithKey1() throws Exception {
		Properties config = new Properties();
		// test_config.properties on the classpath supplies the android_resource_apk path. That
		// file is copied to app.apk so there is a real package to sign.
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		File apk = new File(dir, "app.apk");
		Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath());
		modifier.showSignDialog(apk);
		AlertDialog dialog = latest();
		((Spinner) dialog.findViewById(R.id.l211)).setSelection(1);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Signing is complete once progress_view is GONE again.
		idleUntil(() -> modifier.progress_view.getVisibility() == View.GONE);
	}

	@Test
	public void aWrongStorePasswordShowsTheErrorWhenTheKeyIsUsed() throws Exception {
		File key = keyWithInfo("w.keystore", "wrong", "w", "kp");
		// The .obj file says "wrong", but the keystore written over the same path uses "sp", so
		// signing fails at load time.
		KeyStoreHelper.createKeyStore(key.toString(), "sp".toCharArray(), "w", "kp".toCharArray(), "RSA", 1024, 1, new KeyParams("W", "", "", "", ""));
		signWithKey1();
		assertTrue(shadowOf(latest()).getMessage().toString().contains("wrong password"));
		// On failure, no app_sign.apk output is left behind.
		assertFalse(new File(dir, "app_sign.apk").exists());
	}

	@Test
	public void aCreatedKeySignsAnApkThatVerifies() throws Exception {
		createKey(openKeyManager(), "signer.keystore");
		signWithKey1();
		int signed = 0;
		// Opening with verify set to true makes JarFile check signatures. An entry reports code
		// signers only after its stream has been read to the end.
		try (JarFile jar = new JarFile(new File(dir, "app_sign.apk"), true)) {
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
				JarEntry entry = e.nextElement();
				// META-INF files hold the signature itself and are not signed, so they are
				// skipped.
				if (entry.getName().startsWith("META-INF/")) continue;
				jar.getInputStream(entry).readAllBytes();
				assertTrue(entry.getName(), entry.getCodeSigners() != null);
				X509Certificate cert = (X509Certificate) entry.getCodeSigners()[0].getSignerCertPath().getCertificates().get(0);
				assertTrue(cert.getSubjectX500Principal().getName().contains("CN=Test Key"));
				signed++;
			}
		}
		// Requiring at least one checked entry keeps an empty archive from passing.
		assertTrue(signed > 0);
	}
}
