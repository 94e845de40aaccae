/*
 * Tests the string editor's model classes without the screen: ApkRewriter loading and saving a
 * resources table, AxmlEditor saving edited binary XML strings, the ELF writer refusing a
 * replacement longer than the original, and StringPool's search paging. The data are entries of
 * the resource APK, read through StringPoolTest.entry.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static zhao.apkmodsplus.StringPoolTest.entry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import zhao.apkmodsplus.Utils.res.editor.AxmlEditor;
import zhao.apkmodsplus.Utils.resource.ApkRewriter;
import zhao.apkmodsplus.Utils.resource.entry.ListEntry;

/** Rules of the string editor's model: round trips, the ELF length limit, search. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StringModelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Loads a resources table through the callback, keyed by entry key in load order; a later
	 * entry with the same key replaces the earlier one.
	 */
	static Map<String, ListEntry> arsc(ApkRewriter model, byte[] data) throws IOException {
		Map<String, ListEntry> entries = new LinkedHashMap<>();
		model.loadArsc(data, e -> entries.put(e.key, e));
		return entries;
	}

	@Test
	public void arscRoundTripWithLongerAndShorterStrings() throws Exception {
		ApkRewriter model = new ApkRewriter(null);
		Map<String, ListEntry> entries = arsc(model, entry("resources.arsc"));
		// One value grows and has a non-ASCII character, the other shrinks to one character.
		entries.get("string/f380").newValue = "A much longer name for the string editor screen ü";
		entries.get("string/c388").newValue = "S";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.arsc.saveEntries(out, entries, null);
		Map<String, ListEntry> again = arsc(new ApkRewriter(null), out.toByteArray());
		assertEquals(entries.size(), again.size());
		// an edit changes its value string, so rows sharing that string change with it
		Map<String, String> edits = new LinkedHashMap<>();
		for (ListEntry e : entries.values())
			if (e.newValue != null)
				edits.put(e.text, e.newValue);
		for (ListEntry e : entries.values())
			assertEquals(edits.getOrDefault(e.text, e.text), again.get(e.key).text);
	}

	@Test
	public void binaryXmlRoundTripWithLongerAndShorterStrings() throws Exception {
		AxmlEditor axml = new AxmlEditor(entry("AndroidManifest.xml"));
		List<String> texts = new ArrayList<>(), keys = new ArrayList<>(), edits = new ArrayList<>();
		axml.loadStrings(texts, keys);
		for (String t : texts)
			edits.add(t.equals(".StringPool") ? ".S" : t.equals("1.0") ? "1.0.0-a-much-longer-version-name" : "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		axml.saveStrings(texts, edits, out, null);
		List<String> texts2 = new ArrayList<>(), keys2 = new ArrayList<>();
		AxmlEditor.parse(new ByteArrayInputStream(out.toByteArray())).loadStrings(texts2, keys2);
		// Attribute names are never edited, so the keys must match.
		assertEquals(keys, keys2);
		for (int i = 0; i < texts.size(); i++)
			assertEquals(edits.get(i).equals("") ? texts.get(i) : edits.get(i), texts2.get(i));
	}

	@Test
	public void elfReplacementMayNotExceedTheOriginalBytes() throws Exception {
		ApkRewriter model = new ApkRewriter(null);
		List<String> texts = new ArrayList<>(), edits = new ArrayList<>();
		model.loadElf(e -> texts.add(e.text), new java.io.FileInputStream(
				System.getProperty("java.library.path").split(java.io.File.pathSeparator)[0] + "/libtools.so"));
		for (String t : texts)
			edits.add(t.equals("__gmon_start__") ? "__gmon_start__X" : "");
		try {
			model.elfEditor.writeStrings(texts, edits, model.elfEditor.dynstrSection);
			fail("longer replacement accepted");
		} catch (IOException expected) {
			assertTrue(expected.getMessage().contains("14 bytes"));
		}
	}

	@Test
	public void repeatedSearchStaysOnTheLastHitAndANewMissShowsNotFound() throws Exception {
		// SharedState is static; calling StringPoolTest's @Before method clears whatever an
		// earlier test left there.
		new StringPoolTest().clearSharedState();
		StringPool pool = StringPoolTest.open(write("resources.arsc", entry("resources.arsc")));
		List<String> texts = pool.listHolder.texts;
		String last = texts.get(texts.size() - 1);
		// No other text may contain the last one, ignoring case, so the search has a single hit,
		// on the last page.
		for (String t : texts)
			assertTrue(t == last || !t.toLowerCase().contains(last.toLowerCase()));
		pool.searchString(last, false, true);
		int page = pool.mAdapter.getPageCount();
		assertEquals(page, pool.mAdapter.getCurrentPage());
		ShadowToast.reset();
		// Searching again with false as the last argument finds no further hit and stays on that
		// page without a toast.
		pool.searchString(last, false, false);
		assertEquals(page, pool.mAdapter.getCurrentPage());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		pool.searchString("no such text anywhere", false, true);
		assertEquals("Not found", ShadowToast.getTextOfLatestToast());
	}

	java.io.File write(String name, byte[] data) throws IOException {
		// newFile throws if the name already exists in this test's folder.
		java.io.File f = tmp.newFile(name);
		java.nio.file.Files.write(f.toPath(), data);
		return f;
	}
}
