/*
 * Cuts a file holding several dex images back to back into separate .dex files. The input is
 * memory-mapped and scanned for dex header magic. Each image whose declared size fits inside the
 * file is copied out as fileName01.dex, fileName02.dex and so on. An IOException carrying a
 * resource string is thrown when no header is found at all.
 */
package zhao.apkmodsplus.Utils;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import zhao.apkmodsplus.R;

public class DexSplitter {
  private Context context;

  public DexSplitter(Context c) {
    context = c;
  }

  /**
   * Searches for needle byte by byte from start. Returns the offset of the first full match or -1,
   * and never reads past the buffer's capacity.
   */
  private int indexOf(MappedByteBuffer b, int start, byte[] needle) {
    for (int i = start; i + needle.length <= b.capacity(); i++) {
      boolean found = true;
      for (int j = 0; j < needle.length; j++)
        found = found && b.get(i + j) == needle[j];
      if (found)
        return i;
    }
    return -1;
  }

  /**
   * Copies len bytes starting at position into a new or truncated file, with number zero-padded to
   * two digits; for example, "out" and 3 give "out03.dex". This moves the shared buffer's
   * position.
   */
  private void writeDexChunk(MappedByteBuffer b, int position, int len, int number, String fileName) throws IOException {
    RandomAccessFile out = new RandomAccessFile(String.format("%s%02d.dex",
        fileName, number), "rw");
    out.setLength(0);
    FileChannel channel = out.getChannel();
    byte[] dexBuff = new byte[len];
    ((Buffer) b).position(position);
    b.get(dexBuff);
    channel.write(ByteBuffer.wrap(dexBuff));
    channel.close();
    out.close();
  }

  public void splitDex(String in, String fileName)
    throws IOException {
    int dexCount = 0;
    RandomAccessFile file = new RandomAccessFile(in, "r");
    FileChannel channel = file.getChannel();
    MappedByteBuffer b = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
    int fileLength = (int) file.length();
    boolean foundOnce = false;
    int position = 0;
    // dex 文件头魔数 "dex\n035\0" 与 "dex\n037\0"
    final byte[] magic035 = new byte[]{
      100, 101, 120, 10, 48, 51, 53, 0};
    final byte[] magic037 = new byte[]{
      100, 101, 120, 10, 48, 51, 55, 0};
    while (true) {
      // Each search starts eight bytes past position, so the header just handled is not matched
      // again. A 035 header is preferred, and a 037 header is only looked for once no 035 header
      // follows.
      int next = indexOf(b, position + magic035.length, magic035);
      if (next == -1) {
        position = indexOf(b, position + magic035.length,
            magic037);
        if (position == -1) {
          if (!foundOnce) {
            file.close();
            throw new IOException(context.getString(R.string.t516));
          }
          break;
        }
      } else {
        position = next;
      }
      foundOnce = true;
      // dex 头中偏移 32 处的 file_size(小端)
      int len = ((b.get(position + 35) & 0xFF) << 24)
        | ((b.get(position + 34) & 0xFF) << 16)
        | ((b.get(position + 33) & 0xFF) << 8)
        | ((b.get(position + 32) & 0xFF) << 0);
      // An image that would run past the end of the file is skipped without being counted, so
      // numbering stays contiguous. For example, bytes 00 10 00 00 at offsets 32 to 35 give len
      // 0x1000, which is 4096.
      if (position + len > fileLength) {
        continue;
      }
      dexCount++;
      writeDexChunk(b, position, len, dexCount, fileName);
    }
    file.close();
    channel.close();
    file.close();
  }

}
