/*
 * Holds whichever file the string editor loaded and turns its strings into ListEntry callbacks.
 * Arsc walks a resources.arsc table chunk by chunk and decodes each package's type and key pools.
 * It reports every simple string value and remembers that value's global pool index under the
 * entry key, so saveEntries can map edits back into AxmlEditor replacements. Elf finds the .dynstr
 * and .rodata sections through the section headers, reports their zero-terminated strings with
 * file positions, and overwrites them in place, so the file never changes length.
 */
package zhao.apkmodsplus.Utils.resource;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zip.io.ZipItem;
import zhao.apkmodsplus.StringPool;
import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.ZipManager;
import zhao.apkmodsplus.Utils.res.editor.AxmlEditor;
import zhao.apkmodsplus.Utils.resource.entry.EntryCallback;
import zhao.apkmodsplus.Utils.resource.entry.ListEntry;

/**
 * The string editor's model: the loaded resources.arsc, binary XML or ELF file.
 */
public class ApkRewriter {
	final StringPool owner;
	public Arsc arsc;
	public AxmlEditor axml;
	public Elf elfEditor;

	public ApkRewriter(StringPool owner) {
		this.owner = owner;
	}

	/** Reports every binary XML entry of the zip; its name is group, text and key. */
	public void loadArchive(ZipManager zip, EntryCallback cb) throws IOException {
		// Only names ending in .xml are opened; each stream is closed after the binary check, and
		// text XML files are left out.
		for (Object o : zip.getEntries().values()) {
			ZipItem item = (ZipItem) o;
			if (!item.getName().endsWith(".xml"))
				continue;
			InputStream in = new BufferedInputStream(zip.openEntryStream(item));
			if (FileUtils.isBinaryXmlStream(in))
				cb.onEntry(new ListEntry(item.getName(), item.getName(), item.getName(), item.getName()));
			in.close();
		}
	}

	public void loadAxml(byte[] data) throws IOException {
		axml = new AxmlEditor(data);
	}

	public void loadArsc(byte[] data, EntryCallback cb) throws IOException {
		arsc = new Arsc(data, cb);
	}

	public void loadElf(EntryCallback cb, InputStream in) throws IOException {
		elfEditor = new Elf(FileUtils.readAllBytes(in), cb);
	}

	/**
	 * resources.arsc: every string value of a simple entry is reported with group = type name,
	 * name = configuration and key = type/name plus the configuration unless it is the default.
	 */
	public static class Arsc {
		public final AxmlEditor stringEditor;
		private final byte[] data;
		/**
		 * Maps an entry key to the global pool index of its value string, filled while loading; a
		 * key seen twice keeps the later index.
		 */
		private final Map<String, Integer> valueIndex = new HashMap<>();

		Arsc(byte[] data, EntryCallback cb) throws IOException {
			this.data = data;
			stringEditor = new AxmlEditor(data);
			List<String> values = new ArrayList<>();
			stringEditor.readStrings(values);
			ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			// Top-level chunks start after the table header and are walked by their own size
			// fields; only package chunks are read here, since the global pool is already decoded
			// by stringEditor.
			int pos = b.getShort(2);
			while (pos < data.length) {
				if (b.getShort(pos) == 0x0200)
					readPackage(b, pos, values, cb);
				pos += b.getInt(pos + 4);
			}
		}

		private void readPackage(ByteBuffer b, int pkg, List<String> values, EntryCallback cb) throws IOException {
			// Offsets 268 and 276 of the package header hold the type and key string pool offsets,
			// relative to the package start.
			List<String> types = poolAt(pkg + b.getInt(pkg + 268));
			List<String> keys = poolAt(pkg + b.getInt(pkg + 276));
			int end = pkg + b.getInt(pkg + 4);
			// Chunks inside the package start after its header; only type chunks (0x0201) hold
			// entries.
			for (int pos = pkg + b.getShort(pkg + 2); pos < end; pos += b.getInt(pos + 4)) {
				if (b.getShort(pos) != 0x0201)
					continue;
				// The type id at offset 8 is 1-based, so id 1 names the first string of the type
				// pool.
				String type = types.get((data[pos + 8] & 0xFF) - 1);
				String config = config(pos + 20, b.getInt(pos + 20));
				int count = b.getInt(pos + 12);
				int entries = pos + b.getInt(pos + 16);
				for (int i = 0; i < count; i++) {
					// The entry offset table follows the type chunk header; -1 marks a resource
					// with no value in this configuration, and other offsets count from the start
					// of the entries.
					int off = b.getInt(pos + b.getShort(pos + 2) + i * 4);
					if (off == -1)
						continue;
					int e = entries + off;
					// simple entries only (not bags); Res_value data type 3 = string
					if ((b.getShort(e + 2) & 1) != 0 || data[e + 11] != 3)
						continue;
					// E.g. string/app_name in the default configuration, and string/app_name-hdpi
					// in another.
					String key = type + "/" + keys.get(b.getInt(e + 4)) + (config.equals("[DEFAULT]") ? "" : "-" + config);
					// The value's data field is the string's index in the table's global pool.
					valueIndex.put(key, b.getInt(e + 12));
					cb.onEntry(new ListEntry(key, values.get(b.getInt(e + 12)), type, config));
				}
			}
		}

		private List<String> poolAt(int pos) throws IOException {
			// Copies the pool chunk behind an 8-byte blank header whose header size field is 8, so
			// AxmlEditor finds the pool right after it.
			byte[] chunk = new byte[8 + ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(pos + 4)];
			System.arraycopy(data, pos, chunk, 8, chunk.length - 8);
			chunk[2] = 8;
			List<String> list = new ArrayList<>();
			new AxmlEditor(chunk).readStrings(list);
			return list;
		}

		/** The qualifier text of a ResTable_config: locale, sizes, orientation, density, version. */
		private String config(int p, int size) {
			ByteBuffer b = ByteBuffer.wrap(data, p, size).slice().order(ByteOrder.LITTLE_ENDIAN);
			StringBuilder sb = new StringBuilder();
			byte[] rest = new byte[size];
			b.get(rest);
			if (b.getShort(4) != 0) sb.append("-mcc").append(b.getShort(4));
			if (b.getShort(6) != 0) sb.append("-mnc").append(b.getShort(6));
			if (rest[8] != 0) sb.append('-').append(new String(rest, 8, 2, StandardCharsets.US_ASCII));
			if (rest[10] != 0) sb.append("-r").append(new String(rest, 10, 2, StandardCharsets.US_ASCII));
			if (size > 31 && b.getShort(30) != 0) sb.append("-sw").append(b.getShort(30)).append("dp");
			if (size > 33 && b.getShort(32) != 0) sb.append("-w").append(b.getShort(32)).append("dp");
			if (size > 35 && b.getShort(34) != 0) sb.append("-h").append(b.getShort(34)).append("dp");
			if (rest[12] != 0) sb.append(rest[12] == 1 ? "-port" : rest[12] == 2 ? "-land" : "-square");
			// The night bits of uiMode: 0x20 gives night, while 0x10 or 0x30 gives notnight.
			if (size > 29 && (rest[29] & 0x30) != 0) sb.append((rest[29] & 0x30) == 0x20 ? "-night" : "-notnight");
			int density = b.getShort(14) & 0xFFFF;
			if (density != 0) sb.append('-').append(density == 120 ? "ldpi" : density == 160 ? "mdpi"
					: density == 240 ? "hdpi" : density == 320 ? "xhdpi" : density == 480 ? "xxhdpi"
					: density == 640 ? "xxxhdpi" : density == 0xFFFE ? "anydpi" : density == 0xFFFF ? "nodpi" : density + "dpi");
			if (size > 25 && b.getShort(24) != 0) sb.append("-v").append(b.getShort(24));
			// fields not named above still tell configurations apart
			int[] named = {4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 24, 25, 30, 31, 32, 33, 34, 35};
			// Named fields are cleared in the copy, but e.g. touchscreen at 13 is not among them,
			// so a config that sets it gets -cfg plus every byte from offset 4 in hex.
			for (int i : named)
				if (i < size) rest[i] = 0;
			if (size > 29) rest[29] &= ~0x30;
			for (int i = 4; i < size; i++)
				if (rest[i] != 0) {
					sb.append("-cfg");
					for (int j = 4; j < size; j++)
						sb.append(String.format("%02x", rest[j]));
					break;
				}
			// The leading dash is dropped, e.g. -hdpi-v21 becomes hdpi-v21; a config with nothing
			// set gives [DEFAULT].
			return sb.length() == 0 ? "[DEFAULT]" : sb.substring(1);
		}

		/** Writes the table with every entry's newValue put into its value string. */
		public void saveEntries(OutputStream out, Map<String, ListEntry> entries, SQLiteDatabase dict) throws IOException {
			// Values are read anew so earlier edits count. Each changed entry becomes an
			// old-to-new pair, and since AxmlEditor replaces by equal text, every entry sharing
			// that value string changes with it.
			List<String> values = new ArrayList<>();
			stringEditor.readStrings(values);
			List<String> old = new ArrayList<>(), edited = new ArrayList<>();
			for (ListEntry entry : entries.values()) {
				if (entry.newValue == null)
					continue;
				old.add(values.get(valueIndex.get(entry.key)));
				edited.add(entry.newValue);
			}
			stringEditor.saveStrings(old, edited, out, dict);
		}
	}

	/** A string section of an ELF file: file offset and size. */
	public static class Section {
		final int offset, size;
		/**
		 * File offset and byte length of each reported string, where index i is the i-th string
		 * found.
		 */
		final List<Integer> starts = new ArrayList<>(), lengths = new ArrayList<>();

		Section(int offset, int size) {
			this.offset = offset;
			this.size = size;
		}
	}

	/**
	 * An ELF file whose .dynstr and .rodata strings are listed and overwritten in place, each new
	 * value no longer in bytes than the original and padded with zero bytes.
	 */
	public static class Elf {
		private final byte[] data;
		public Section dynstrSection, strSection;

		Elf(byte[] data, EntryCallback cb) throws IOException {
			this.data = data;
			// Checks bytes 1 to 3 for ELF; per the ELF header, byte 5 equal to 2 means big-endian
			// and byte 4 equal to 2 means 64-bit.
			if (data.length < 64 || data[1] != 'E' || data[2] != 'L' || data[3] != 'F')
				throw new IOException("Not an ELF file");
			ByteBuffer b = ByteBuffer.wrap(data).order(data[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
			boolean is64 = data[4] == 2;
			// Reads the section header table offset, the entry size, the entry count and the index
			// of the section that holds section names.
			long shoff = is64 ? b.getLong(0x28) : b.getInt(0x20) & 0xFFFFFFFFL;
			int shentsize = b.getShort(is64 ? 0x3A : 0x2E), shnum = b.getShort(is64 ? 0x3C : 0x30);
			int shstrndx = b.getShort(is64 ? 0x3E : 0x32);
			// File offset of the section name table; the first int of each header is its name's
			// offset within it.
			int names = (int) sectionField(b, is64, shoff + (long) shstrndx * shentsize, true);
			for (int i = 0; i < shnum; i++) {
				long sh = shoff + (long) i * shentsize;
				int nameOff = names + b.getInt((int) sh);
				int end = nameOff;
				while (data[end] != 0)
					end++;
				String name = new String(data, nameOff, end - nameOff, StandardCharsets.US_ASCII);
				// A later section with the same name replaces the field, but its strings are still
				// reported.
				Section s = new Section((int) sectionField(b, is64, sh, true), (int) sectionField(b, is64, sh, false));
				if (name.equals(".dynstr"))
					report(dynstrSection = s, "dynstr", cb);
				else if (name.equals(".rodata"))
					report(strSection = s, "rodata", cb);
			}
		}

		private static long sectionField(ByteBuffer b, boolean is64, long sh, boolean offset) {
			int p = (int) sh;
			if (is64)
				return b.getLong(p + (offset ? 0x18 : 0x20));
			return b.getInt(p + (offset ? 0x10 : 0x14)) & 0xFFFFFFFFL;
		}

		/** Zero-terminated runs of printable characters; in rodata only runs of 4 or more. */
		private void report(Section s, String group, EntryCallback cb) {
			int start = s.offset;
			for (int p = s.offset; p < s.offset + s.size; p++) {
				if (data[p] != 0) {
					// A control byte other than newline or tab restarts the run after it; bytes
					// from 0x80 count as text, so UTF-8 passes.
					if ((data[p] & 0xFF) < 0x20 && data[p] != '\n' && data[p] != '\t')
						start = p + 1;
					continue;
				}
				// At each zero, the run ending there is kept if long enough; e.g. in rodata the
				// bytes a, b, 0x01, c, d, e, f, 0 give one entry, cdef, since 0x01 restarted the
				// run.
				if (p - start >= (group.equals("dynstr") ? 1 : 4)) {
					s.starts.add(start);
					s.lengths.add(p - start);
					// The key joins the group and the string's file offset, e.g. rodata:4096.
					cb.onEntry(new ListEntry(group + ":" + start, new String(data, start, p - start, StandardCharsets.UTF_8), group, group));
				}
				start = p + 1;
			}
		}

		/**
		 * texts are the section's strings in order; each non-empty replacement overwrites its
		 * string and is recorded in the dictionary dicts[0] when given.
		 */
		public void writeStrings(List texts, List replacements, Section s, SQLiteDatabase... dicts) throws IOException {
			for (int i = 0; i < texts.size(); i++) {
				String replacement = (String) replacements.get(i);
				if (replacement.equals(""))
					continue;
				// texts and replacements are matched to starts and lengths by index, so they must
				// keep the order in which report found them.
				int length = s.lengths.get(i);
				byte[] bytes = replacement.getBytes(StandardCharsets.UTF_8);
				// Throws without undoing pairs already written to data.
				if (bytes.length > length)
					throw new IOException("\"" + replacement + "\" is longer than " + length + " bytes");
				int start = s.starts.get(i);
				// The whole original span is rewritten; e.g. hello replaced by hi becomes h, i and
				// three zero bytes, so no other offset moves.
				for (int j = 0; j < length; j++)
					data[start + j] = j < bytes.length ? bytes[j] : 0;
				if (dicts.length > 0 && dicts[0] != null) {
					ContentValues cv = new ContentValues();
					cv.put("word", ((String) texts.get(i)).toLowerCase());
					cv.put("explain", replacement);
					dicts[0].insert("Words", null, cv);
				}
			}
		}

		public void write(OutputStream out) throws IOException {
			out.write(data);
		}
	}
}
