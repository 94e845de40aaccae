/*
 * Drives ApkModifier under Robolectric through its file list and APK dialog, and checks each job's
 * output file or dialog. setUp assembles two smali classes into a dex and builds test.apk from the
 * resource APK named in test_config.properties plus that dex. It also writes an oat holding two
 * embedded copies of the dex and an odex with no dex in it. Then it points the default path at the
 * work folder before the activity starts. Jobs run on app worker threads, so each test clicks,
 * then calls runTask or join to wait for them and drain the paused main looper before checking.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zhao.apkmodsplus.Utils.AppPaths;
import zhao.apkmodsplus.Utils.AppPrefs;
import zhao.apkmodsplus.Utils.res.editor.AxmlEditor;
import zhao.apkmodsplus.Utils.signing.ApkRewriter;
import zhao.apkmodsplus.Utils.signing.KeySigner;

/**
 * The APK jobs of ApkModifier, each started from the APK dialog or a tap on a file, on
 * an APK built from aapt's resources.ap_ plus a dex that smali assembles here.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ApkJobsTest {
	static final String HELLO = ".class public La/Hello;\n.super Ljava/lang/Object;\n"
			+ ".method public static greet()Ljava/lang/String;\n.registers 1\nconst-string v0, \"hi\"\nreturn-object v0\n.end method\n";
	/**
	 * A class with no package, so its smali file lands at the top of the output folder.
	 */
	static final String TWO = ".class public LTwo;\n.super Ljava/lang/Object;\n";
	/**
	 * Serves as both the store password and the key password for the keystore used by the signing
	 * tests.
	 */
	static final char[] PW = "YOUR_KEYSTORE_PASSWORD".toCharArray();

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File dir, apk;
	byte[] dex;
	ApkModifier activity;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// This folder becomes the default path below, so its files are the rows of the activity's
		// list.
		dir = tmp.newFolder("work");
		File smali = new File(dir, "src_smali");
		write(new File(smali, "a/Hello.smali"), HELLO.getBytes());
		write(new File(smali, "Two.smali"), TWO.getBytes());
		SmaliOptions options = new SmaliOptions();
		options.outputDexFile = new File(tmp.getRoot(), "classes.dex").getPath();
		// The dex is kept in tmp's root, outside the listed folder, as the reference for the
		// compile and round-trip tests.
		assertTrue(Smali.assemble(options, smali.getPath()));
		dex = Files.readAllBytes(new File(options.outputDexFile).toPath());
		Properties config = new Properties();
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		apk = new File(dir, "test.apk");
		// Each resource entry is copied under a fresh ZipEntry, so all are deflated, and
		// classes.dex is added last.
		try (ZipFile ap = new ZipFile(config.getProperty("android_resource_apk"));
			 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			for (Enumeration<? extends ZipEntry> e = ap.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(ap.getInputStream(entry).readAllBytes());
			}
			out.putNextEntry(new ZipEntry("classes.dex"));
			out.write(dex);
		}
		// The layout is 16 zero bytes, the dex, 5 zero bytes, then the dex again. Deodex must
		// therefore find two dex files at different offsets and write boot.dex01.dex and
		// boot.dex02.dex.
		ByteArrayOutputStream oat = new ByteArrayOutputStream();
		oat.write(new byte[16]);
		oat.write(dex);
		oat.write(new byte[5]);
		oat.write(dex);
		write(new File(dir, "boot.oat"), oat.toByteArray());
		// 64 zero bytes with no dex in them, for the error path.
		write(new File(dir, "junk.odex"), new byte[64]);
		AppPrefs.setDefaultPath(context, dir.toString());
		// The keystore and work folders share one temporary folder outside the list.
		AppPaths.keyStoreDir = AppPaths.workDir = tmp.newFolder("keys").toString();
		// The activity is built after the preferences are set, so its list opens on dir.
		activity = Robolectric.buildActivity(ApkModifier.class).setup().get();
	}

	@Test
	public void apkDialogShowsTheApkAndItsButtonsStartTheirJobs() throws Exception {
		tap("test.apk");
		Dialog d = ShadowDialog.getLatestDialog();
		// The header fields are the file name, package name, version name, a non-empty o187 text
		// and an icon.
		assertEquals("test.apk", text(d.findViewById(R.id.f185)));
		TypedValue background = new TypedValue(); // the header reads on the dialog in the default theme
		d.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		// A luminance gap above 0.5 between text and background keeps the name readable.
		assertTrue(Math.abs(Color.luminance(((TextView) d.findViewById(R.id.f185)).getCurrentTextColor()) - Color.luminance(background.data)) > 0.5);
		assertEquals("zhao.apkmodsplus", text(d.findViewById(R.id.i188)));
		assertEquals("1.0", text(d.findViewById(R.id.u189)));
		assertFalse(text(d.findViewById(R.id.o187)).isEmpty());
		assertNotNull(((android.widget.ImageView) d.findViewById(R.id.a85)).getDrawable());
		// the other buttons are driven by the job tests below and by ApkModifierTest (b190)
		apkButton(R.id.w191);
		// w191 opens the APK in ArchiveManager with openInApk set.
		Intent archive = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArchiveManager.class.getName(), archive.getComponent().getClassName());
		assertTrue(archive.getBooleanExtra("openInApk", false));
		// Each editor button starts an activity for result with request code 8. It names
		// classes.dex, resources.arsc or the APK path in resourceFile.
		int[] editors = {R.id.g195, R.id.o196, R.id.t197};
		String[] files = {"classes.dex", "resources.arsc", apk.getPath()};
		for (int i = 0; i < editors.length; i++) {
			apkButton(editors[i]);
			ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(8, edit.requestCode);
			assertEquals(files[i], edit.intent.getStringExtra("resourceFile"));
		}
		// Puts the SharedState fields in a known state before the l199 job, which must then write
		// test_aligned.apk next to the APK.
		SharedState.stream = null;
		SharedState.fromArchive = SharedState.multiAxml = false;
		apkButton(R.id.l199);
		runTask();
		assertTrue(new File(dir, "test_aligned.apk").isFile());
		tap("test.apk");
		d = ShadowDialog.getLatestDialog();
		// h186 closes the dialog.
		d.findViewById(R.id.h186).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void infoShowsTheSigningCertificate() throws Exception {
		File signed = new File(tmp.getRoot(), "signed.apk");
		// Signs with the keystore called "inside" into signed.apk. That file then replaces
		// test.apk, so the info job reads a signed APK.
		KeySigner.signWithKeystore("inside", PW, "androiddebugkey", PW, "SHA256withRSA", apk.getPath(), signed.getPath(), activity, new NoOpProgressListener(null));
		Files.copy(signed.toPath(), apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		apkButton(R.id.z194);
		join();
		Dialog info = ShadowDialog.getLatestDialog();
		// The expected certificate comes from the test keystore resource, under the same alias.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(getClass().getResourceAsStream("/keys/testkey.keystore"), PW);
		X509Certificate cert = (X509Certificate) ks.getCertificate("androiddebugkey");
		assertEquals("zhao.apkmodsplus", text(info.findViewById(R.id.i188)));
		assertEquals(cert.getSerialNumber().toString(), text(info.findViewById(R.id.s207)));
		assertEquals(cert.getIssuerDN().toString(), text(info.findViewById(R.id.v205)));
		// The algorithm field reads with a leading colon.
		assertEquals(":SHA256withRSA", text(info.findViewById(R.id.u89)));
	}

	@Test
	public void signWritesAnApkThatJarsignerVerifies() throws Exception {
		// q193 opens the signing dialog, whose default algorithm is checked before OK signs.
		apkButton(R.id.q193);
		AlertDialog sign = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SHA256withRSA", ((Spinner) sign.findViewById(R.id.u89)).getSelectedItem());
		sign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTask();
		File out = new File(dir, "test_sign.apk");
		// The JDK's jarsigner gives an independent check that the v1 signature is valid.
		String r = jarsigner(out);
		assertTrue(r, r.contains("jar verified."));
	}

	@Test
	public void zipalignFromTheContextMenuWritesEveryEntry() throws Exception {
		ListView list = activity.findViewById(R.id.z261);
		// Measuring and laying out the list makes it create row views, which a long click needs.
		// The child index is relative to the first visible row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(position("test.apk") - list.getFirstVisiblePosition()).performLongClick();
		// Item 8 of the long-press menu starts zipalign.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
		runTask();
		// The aligned copy must hold exactly the same entry names as the source.
		assertEquals(names(apk), names(new File(dir, "test_aligned.apk")));
	}

	@Test
	public void decompileWritesOneSmaliFilePerClass() throws Exception {
		// u201 disassembles classes.dex into test_smali, one file per class under its package
		// path, and reports the folder.
		apkButton(R.id.u201);
		runTask();
		File out = new File(dir, "test_smali");
		assertTrue(new File(out, "a/Hello.smali").isFile());
		assertTrue(new File(out, "Two.smali").isFile());
		assertEquals(activity.getString(R.string.l392) + out, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void compileAssemblesTheSmaliFolder() throws Exception {
		tap("src_smali");
		// Item 1 of the folder's menu assembles the folder into src.dex beside it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		runTask();
		// The classes are compared as sorted type sets, so class order in the dex does not matter.
		assertEquals(classes(new File(tmp.getRoot(), "classes.dex")), classes(new File(dir, "src.dex")));
		// A type with no package keeps its bare name when dotted.
		assertEquals("Two", zhao.apkmodsplus.Utils.packing.TypeName.parse("LTwo;").toDotted()); // a class with no package
	}

	@Test
	public void deodexWritesEachEmbeddedDex() throws Exception {
		// A leftover file longer than the dex must be replaced. The byte comparison below fails if
		// old bytes remain at the end.
		write(new File(dir, "boot.dex01.dex"), new byte[dex.length + 10]); // an older, longer output is replaced
		tap("boot.oat");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTask();
		assertTrue(java.util.Arrays.equals(dex, Files.readAllBytes(new File(dir, "boot.dex01.dex").toPath())));
		assertTrue(java.util.Arrays.equals(dex, Files.readAllBytes(new File(dir, "boot.dex02.dex").toPath())));
		assertEquals(activity.getString(R.string.u377), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cloneWritesTheApkUnderTheNewPackageName() throws Exception {
		apkButton(R.id.v198);
		AlertDialog clone = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = clone.findViewById(R.id.i253);
		// Waits for the package name to load into the field. OK stays disabled while the field
		// holds the current name.
		join();
		assertTrue(name.isEnabled());
		assertEquals("zhao.apkmodsplus", name.getText().toString());
		assertFalse(clone.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		name.setText("com.example.clone");
		assertTrue(clone.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		clone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTask();
		File out = new File(dir, "test_clone.apk");
		// The new name is read back from the cloned APK by the package manager.
		assertEquals("com.example.clone", context.getPackageManager().getPackageArchiveInfo(out.getPath(), 0).packageName);
	}

	@Test
	public void confuseRenamesResourceFilesAndTheTable() throws Exception {
		apkButton(R.id.w200);
		runTask();
		File out = new File(dir, "test_confuse.apk");
		List<String> strings = new ArrayList<>();
		try (ZipFile z = new ZipFile(out)) {
			// Every string of the resource table is checked. None may still start with res/, and
			// each one starting with r/ must be an entry in the zip.
			AxmlEditor.parse(z.getInputStream(z.getEntry("resources.arsc"))).readStrings(strings);
			int renamed = 0;
			for (String s : strings) {
				assertFalse(s, s.startsWith("res/"));
				if (s.startsWith("r/")) {
					assertNotNull(s, z.getEntry(s));
					renamed++;
				}
			}
			// At least one file must have been renamed, so an unchanged table fails.
			assertTrue(renamed > 0);
		}
		// The job must leave the package name unchanged.
		assertEquals("zhao.apkmodsplus", context.getPackageManager().getPackageArchiveInfo(out.getPath(), 0).packageName);
	}

	@Test
	public void aChangedEntryFailsVerification() throws Exception {
		File signed = new File(tmp.getRoot(), "signed.apk");
		File changed = new File(tmp.getRoot(), "changed.apk");
		KeySigner.signWithKeystore("inside", PW, "androiddebugkey", PW, "SHA256withRSA", apk.getPath(), signed.getPath(), activity, new NoOpProgressListener(null));
		assertTrue(jarsigner(signed).contains("jar verified."));
		// Copies the signed APK entry by entry, META-INF included, and flips the lowest bit of the
		// last byte of classes.dex only.
		try (ZipFile in = new ZipFile(signed); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(changed))) {
			for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				out.putNextEntry(new ZipEntry(entry.getName()));
				byte[] data = in.getInputStream(entry).readAllBytes();
				if (entry.getName().equals("classes.dex")) data[data.length - 1] ^= 1;
				out.write(data);
			}
		}
		String result = jarsigner(changed);
		assertFalse(result.contains("jar verified."));
		// jarsigner must name the changed entry, which shows that each entry's digest is checked.
		assertTrue(result, result.contains("digest error for classes.dex"));
	}

	@Test
	public void smaliRoundTripGivesTheSameSmali() throws Exception {
		File dexFile = new File(tmp.getRoot(), "classes.dex");
		File first = tmp.newFolder("first_smali"), second = tmp.newFolder("second_smali");
		File again = new File(tmp.getRoot(), "again.dex");
		// Disassembles, assembles, then disassembles again. The two smali texts of a/Hello and the
		// two class sets must match.
		ApkRewriter.disassembleDex(dexFile, first);
		ApkRewriter.assembleSmali(first, again);
		ApkRewriter.disassembleDex(again, second);
		assertEquals(new String(Files.readAllBytes(new File(first, "a/Hello.smali").toPath())),
				new String(Files.readAllBytes(new File(second, "a/Hello.smali").toPath())));
		assertEquals(classes(dexFile), classes(again));
	}

	@Test
	public void deodexOfAFileWithoutDexShowsTheError() throws Exception {
		// junk.odex holds only zeros, so the job must report the t516 error.
		tap("junk.odex");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runTask();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(activity.getString(R.string.t516)));
	}

	/**
	 * Returns the adapter position of the row whose text equals name, or fails the test.
	 */
	int position(String name) {
		ListView list = activity.findViewById(R.id.z261);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().equals(name)) return i;
		}
		throw new AssertionError("no row " + name);
	}

	void tap(String name) {
		shadowOf((ListView) activity.findViewById(R.id.z261)).performItemClick(position(name));
	}

	/**
	 * Opens the APK dialog for test.apk and clicks one of its buttons.
	 */
	void apkButton(int id) {
		tap("test.apk");
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/**
	 * Besides waiting, it checks that the activity's progress view is hidden again.
	 */
	void runTask() throws InterruptedException {
		join();
		assertEquals(View.GONE, activity.progress_view.getVisibility());
	}

	/** Runs posted clicks, waits for the app's worker threads (all but the ticking timer), then runs what they posted. */
	static void join() throws InterruptedException {
		// The first idle runs clicks and messages already posted, which may start the worker
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class is in the app's package are joined. TimerThread is skipped
			// because it keeps running and is not waited for.
			if (t.getClass().getName().startsWith("zhao.apkmodsplus.") && !(t instanceof TimerThread)) t.join();
		}
		// The second idle delivers the results that the workers posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String jarsigner(File f) throws Exception {
		// Runs the JDK's jarsigner -verify with stderr merged into stdout, so one string holds
		// everything the asserts look for.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/jarsigner", "-verify", f.getPath()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// The output is read fully before waitFor, so a full pipe cannot block the process.
		p.waitFor();
		return out;
	}

	static Set<String> classes(File dexFile) throws Exception {
		Set<String> types = new TreeSet<>();
		// A TreeSet of type descriptors such as "La/Hello;", so comparisons ignore order.
		for (ClassDef c : DexFileFactory.loadDexFile(dexFile, Opcodes.getDefault()).getClasses()) types.add(c.getType());
		return types;
	}

	static Set<String> names(File zip) throws Exception {
		Set<String> names = new TreeSet<>();
		try (ZipFile z = new ZipFile(zip)) {
			for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); ) names.add(e.nextElement().getName());
		}
		return names;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static void write(File f, byte[] data) throws Exception {
		// Parent folders are created so that nested paths like a/Hello.smali can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}
}
