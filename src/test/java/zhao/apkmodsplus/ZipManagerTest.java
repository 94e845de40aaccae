/*
 * Builds small zip files with ZipWriter and checks that ZipManager keeps entries intact through
 * rename, rewrite, extraction and password handling. zip() writes each test's input, and
 * ZipManager loads it from the file path. Results are written to a new file and reopened with a
 * fresh ZipManager, and once with java.util.zip, so the checks see what reached disk.
 */
package zhao.apkmodsplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import lib.zip.io.ZipItem;
import lib.zip.io.ZipWriter;
import zhao.apkmodsplus.Utils.PasswordCallback;
import zhao.apkmodsplus.Utils.ProgressListener;
import zhao.apkmodsplus.Utils.ZipManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of ZipManager over the zip4j-backed lib.zip.io. */
@RunWith(RobolectricTestRunner.class)
public class ZipManagerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * No-op listener for the calls that require progress reporting.
	 */
	static final ProgressListener QUIET = new ProgressListener() {
		public void onProgress(int total, int current) {}
		public void onFileProgress(int total, int current, String name) {}
	};

	/** Writes name/content pairs; a name starting with "0:" is stored; password != null encrypts. */
	File zip(String password, String... pairs) throws Exception {
		File f = tmp.newFile();
		ZipWriter w = new ZipWriter(new FileOutputStream(f));
		if (password != null) w.setPassword(password.getBytes());
		// Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException; a
		// leading 0: is stripped from the name and sets method 0, stored.
		for (int i = 0; i < pairs.length; i += 2) {
			boolean stored = pairs[i].startsWith("0:");
			ZipItem item = new ZipItem(stored ? pairs[i].substring(2) : pairs[i]);
			if (stored) item.setMethod(0);
			w.putNextEntry(item);
			w.write(pairs[i + 1].getBytes());
			w.closeEntry();
		}
		w.close();
		return f;
	}

	static byte[] read(ZipManager z, String name) throws Exception {
		// Entries are looked up by their full name in getEntries().
		try (InputStream in = z.openEntryStream((ZipItem) z.getEntries().get(name))) {
			return in.readAllBytes();
		}
	}

	@Test
	public void renameOfAFolderMovesItsEntries() throws Exception {
		ZipManager z = new ZipManager(zip(null, "res/", "", "0:res/a.txt", "A", "res/b/c.txt", "C", "resx.txt", "X").toString(), null, null);
		// Only names under res/ move, so resx.txt keeps its name though it starts with the same
		// letters.
		z.renameTree("res/", "assets/");
		File out = tmp.newFile();
		z.writeTo(out, QUIET);
		ZipManager back = new ZipManager(out.toString(), null, null);
		assertEquals(Set.of("assets/", "assets/a.txt", "assets/b/c.txt", "resx.txt"), new TreeSet<>(back.getEntries().keySet()));
		assertArrayEquals("C".getBytes(), read(back, "assets/b/c.txt"));
		File dir = tmp.newFolder();
		// Extraction runs on z after the rename, so the file appears under assets/.
		z.extractAll(dir.toString(), QUIET, Thread.currentThread());
		assertEquals("A", new String(Files.readAllBytes(new File(dir, "assets/a.txt").toPath())));
		z.recompress(out, QUIET);
		back = new ZipManager(out.toString(), null, null);
		assertEquals(Set.of("assets/", "assets/a.txt", "assets/b/c.txt", "resx.txt"), new TreeSet<>(back.getEntries().keySet()));
		assertArrayEquals("A".getBytes(), read(back, "assets/a.txt"));
		try (ZipFile f = new ZipFile(out)) {
			assertEquals(4, f.size()); // each entry written once
		}
	}

	@Test
	public void writeZipWithBytesKeepsOtherEntries() throws Exception {
		StringBuilder big = new StringBuilder();
		// 5000 chars with values i*7%251 in 0..250, for example i=40 gives 280%251=29; getBytes()
		// uses the default charset here and in the check, so the comparison holds whichever
		// charset that is.
		for (int i = 0; i < 5000; i++) big.append((char) (i * 7 % 251));
		ZipManager z = new ZipManager(zip(null, "a.xml", "old", "0:stored.bin", big.toString(), "lib/x.so", "ELF").toString(), null, null);
		File out = tmp.newFile();
		z.writeZipWithBytes(out, "a.xml", "new".getBytes(), QUIET);
		ZipManager back = new ZipManager(out.toString(), null, null);
		assertEquals(3, back.getEntries().size());
		assertArrayEquals("new".getBytes(), read(back, "a.xml"));
		assertArrayEquals(big.toString().getBytes(), read(back, "stored.bin"));
		// Method 0 shows that the stored entry stays stored when another entry is replaced.
		assertEquals(0, ((ZipItem) back.getEntries().get("stored.bin")).getMethod());
		assertArrayEquals("ELF".getBytes(), read(back, "lib/x.so"));
	}

	@Test
	public void extractOfAnEncryptedEntryWithAWrongPasswordFails() throws Exception {
		File out = tmp.newFolder();
		ZipManager z = new ZipManager(zip("right", "s.txt", "secret").toString(), null, new PasswordCallback() {
			public void requestPassword(Thread waiting, ZipManager zip) {
				// The password arrives from another thread while extractTo, given the current
				// thread as the waiting one, is in progress.
				new Thread(() -> zip.setPassword("wrong")).start();
			}
		});
		try {
			z.extractTo("s.txt", out.toString(), QUIET, Thread.currentThread());
			fail("extracted with a wrong password");
		} catch (ZipException e) {
			assertEquals(ZipException.Type.WRONG_PASSWORD, e.getType());
		}
		// A missing file has length 0, so this passes whether nothing was created or an empty file
		// was left.
		assertFalse(new File(out, "s.txt").length() > 0);
	}
}
