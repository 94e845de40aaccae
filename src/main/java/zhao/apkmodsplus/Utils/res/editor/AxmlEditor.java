/*
 * Decodes every pool string into a list at construction, lets callers replace strings in that list
 * by exact match, and on save rebuilds the pool around it. The original bytes stay untouched:
 * readStrings shows edits made so far, while loadStrings still parses the original file. build
 * splices the new pool between the original header and the chunks that follow, then corrects the
 * file size.
 */
package zhao.apkmodsplus.Utils.res.editor;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.binaryxml.BinaryXml;

/**
 * Edits the string pool that follows the file header of a binary XML (or resources.arsc) file.
 * Strings keep their indexes, so the chunks after the pool are copied unchanged.
 */
public class AxmlEditor {
	private final byte[] data;
	private final List<String> strings = new ArrayList<>();
	/**
	 * poolEnd is one past the last byte of the pool; flags and styleCount are written back
	 * unchanged by build.
	 */
	private final int poolStart, poolEnd, flags, styleCount;
	private final byte[] styles;

	public AxmlEditor(byte[] data) throws IOException {
		this.data = data;
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		// The short at offset 2 is the file header's size, e.g. 8 for a binary XML file, so the
		// pool is read as the chunk right after it.
		poolStart = b.getShort(2);
		if (data.length < poolStart + 28 || b.getShort(poolStart) != 0x0001)
			throw new IOException("Invalid string pool type");
		poolEnd = poolStart + b.getInt(poolStart + 4);
		int count = b.getInt(poolStart + 8);
		styleCount = b.getInt(poolStart + 12);
		flags = b.getInt(poolStart + 16);
		// String offsets are relative to stringsStart, which is relative to poolStart; stylesStart
		// stays relative to poolStart.
		int stringsStart = poolStart + b.getInt(poolStart + 20);
		int stylesStart = b.getInt(poolStart + 24);
		boolean utf8 = (flags & 0x100) != 0;
		for (int i = 0; i < count; i++) {
			int p = stringsStart + b.getInt(poolStart + 28 + i * 4);
			if (utf8) {
				// Skips the character-count prefix, one byte or two when its high bit is set, so
				// the byte count comes next.
				p += (data[p] & 0x80) != 0 ? 2 : 1;
				int len = data[p++] & 0xFF;
				if ((len & 0x80) != 0)
					len = ((len & 0x7F) << 8) | (data[p++] & 0xFF);
				strings.add(new String(data, p, len, StandardCharsets.UTF_8));
			} else {
				int len = b.getShort(p) & 0xFFFF;
				p += 2;
				if ((len & 0x8000) != 0) {
					len = ((len & 0x7FFF) << 16) | (b.getShort(p) & 0xFFFF);
					p += 2;
				}
				strings.add(new String(data, p, len * 2, StandardCharsets.UTF_16LE));
			}
		}
		// style offsets and span data, copied as they are
		ByteArrayOutputStream st = new ByteArrayOutputStream();
		// Style offsets sit right after the string offsets; span data runs from stylesStart to the
		// pool end.
		st.write(data, poolStart + 28 + count * 4, styleCount * 4);
		if (styleCount > 0)
			st.write(data, poolStart + stylesStart, poolEnd - poolStart - stylesStart);
		styles = st.toByteArray();
	}

	public static AxmlEditor parse(InputStream in) throws IOException {
		return new AxmlEditor(FileUtils.readAllBytes(in));
	}

	/** All strings of the pool, in index order. */
	public void readStrings(List list) {
		list.addAll(strings);
	}

	/** The strings used as attribute or text values, with the attribute name of each. */
	public void loadStrings(List texts, List keys) throws IOException {
		BinaryXml xml = new BinaryXml();
		xml.read(new ByteArrayInputStream(data));
		xml.collectPairs(texts, keys);
	}

	/**
	 * Every pool string equal to original becomes replacement; an empty replacement leaves it. The
	 * pair goes into the dictionary's Words table when db is not null.
	 */
	public void replaceString(String original, String replacement, SQLiteDatabase db) {
		replaceString(new ArrayList<>(strings), original, replacement, db);
	}

	/** Matches against before, the pool as it was, so one call's replacements don't chain. */
	private void replaceString(List<String> before, String original, String replacement, SQLiteDatabase db) {
		// An empty replacement, or one equal to the original, changes nothing and writes no
		// dictionary row.
		if (replacement.equals("") || replacement.equals(original))
			return;
		for (int i = 0; i < strings.size(); i++)
			if (before.get(i).equals(original))
				strings.set(i, replacement);
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put("word", original.toLowerCase());
			cv.put("explain", replacement);
			db.insert("Words", null, cv);
		}
	}

	public void replaceStrings(List old, List replacements, OutputStream out) throws IOException {
		saveStrings(old, replacements, out, null);
	}

	public void saveStrings(List old, List replacements, OutputStream out, SQLiteDatabase db) throws IOException {
		// One snapshot serves all pairs: with A to B and B to C, a pool A becomes B and a pool B
		// becomes C, never A to C. replacements needs at least as many items as old.
		List<String> before = new ArrayList<>(strings);
		for (int i = 0; i < old.size(); i++)
			replaceString(before, (String) old.get(i), (String) replacements.get(i), db);
		out.write(build(data));
	}

	/** The file with the edited pool; the other chunks are copied from src. */
	private byte[] build(byte[] src) {
		boolean utf8 = (flags & 0x100) != 0;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		ByteBuffer offsets = ByteBuffer.allocate(strings.size() * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (String s : strings) {
			offsets.putInt(text.size());
			if (utf8) {
				byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
				// Writes the character count, then the byte count, the same way the constructor
				// reads them; a terminating zero follows the bytes.
				writeLength8(text, s.length());
				writeLength8(text, bytes.length);
				text.write(bytes, 0, bytes.length);
				text.write(0);
			} else {
				byte[] bytes = s.getBytes(StandardCharsets.UTF_16LE);
				int len = s.length();
				// Over 0x7FFF units, the high 16 bits go first with the top bit set, then the low
				// 16 bits, both little-endian.
				if (len > 0x7FFF) {
					text.write(len >> 16);
					text.write(0x80 | len >> 24);
				}
				text.write(len);
				text.write(len >> 8);
				text.write(bytes, 0, bytes.length);
				text.write(0);
				text.write(0);
			}
		}
		while (text.size() % 4 != 0)
			text.write(0);
		// The header takes 28 bytes, then one int per string and one per style. E.g. one UTF-8
		// string ab with no styles gives length bytes 2 and 2, two characters and a zero, padded
		// to 8; stringsStart is 32 and poolSize is 40.
		int stringsStart = 28 + strings.size() * 4 + styleCount * 4;
		int poolSize = stringsStart + text.size() + styles.length - styleCount * 4;
		ByteBuffer out = ByteBuffer.allocate(src.length - (poolEnd - poolStart) + poolSize).order(ByteOrder.LITTLE_ENDIAN);
		out.put(src, 0, poolStart);
		out.putShort((short) 1).putShort((short) 28).putInt(poolSize).putInt(strings.size()).putInt(styleCount)
				.putInt(flags).putInt(stringsStart).putInt(styleCount > 0 ? stringsStart + text.size() : 0);
		out.put(offsets.array());
		out.put(styles, 0, styleCount * 4);
		out.put(text.toByteArray());
		out.put(styles, styleCount * 4, styles.length - styleCount * 4);
		out.put(src, poolEnd, src.length - poolEnd);
		// Offset 4 of the file header holds the whole file size, which changes with the pool size.
		out.putInt(4, out.capacity());
		return out.array();
	}

	private static void writeLength8(ByteArrayOutputStream out, int len) {
		// Lengths up to 127 fit one byte; e.g. 200 is written as 0x80 then 0xC8.
		if (len > 0x7F)
			out.write(0x80 | len >> 8);
		out.write(len);
	}
}
