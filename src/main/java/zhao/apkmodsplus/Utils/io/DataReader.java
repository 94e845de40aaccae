/*
 * Gives chunk parsers absolute offsets over a forward-only stream: reads advance position, and
 * seek either skips forward or resets and then skips. The typed reads all build on readByte.
 */
package zhao.apkmodsplus.Utils.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Little-endian reader that counts its absolute position. Seeking backwards resets the stream,
 * so it needs a stream whose mark is at the start (a ByteArrayInputStream).
 */
public class DataReader {
	private final InputStream in;
	/**
	 * Bytes consumed since the start or the last reset; every read and skip keeps it in step with
	 * the stream.
	 */
	private int position;

	public DataReader(InputStream in) {
		this.in = in;
	}

	public int position() {
		return position;
	}

	public void seek(int pos) throws IOException {
		if (pos < position) {
			reset();
		}
		// skip may move fewer bytes than asked, so the loop repeats; a return of 0 or less ends it
		// with EOFException.
		while (position < pos) {
			long n = in.skip(pos - position);
			if (n <= 0)
				throw new EOFException();
			position += n;
		}
	}

	public byte readByte() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		position++;
		return (byte) b;
	}

	public void skipByte() throws IOException {
		readByte();
	}

	public short readShort() throws IOException {
		// Java evaluates operands left to right, so the first byte read becomes the low byte.
		return (short) ((readByte() & 0xFF) | (readByte() & 0xFF) << 8);
	}

	public int readInt() throws IOException {
		// The low half is masked against sign extension, while the high half keeps the sign of the
		// result.
		return (readShort() & 0xFFFF) | readShort() << 16;
	}

	public int[] readIntArray(int count) throws IOException {
		int[] result = new int[count];
		for (int i = 0; i < count; i++)
			result[i] = readInt();
		return result;
	}

	public void readFully(byte[] buf) throws IOException {
		int n = 0;
		while (n < buf.length) {
			int r = in.read(buf, n, buf.length - n);
			if (r < 0)
				throw new EOFException();
			n += r;
		}
		position += n;
	}

	public void reset() throws IOException {
		in.reset();
		position = 0;
	}

	public void close() throws IOException {
		in.close();
	}
}
