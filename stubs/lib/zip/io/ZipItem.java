// Stands for lib.zip.io.ZipItem, the entry type of the app's zip library with passwords (not served):
// one entry of a ZipReader (on a zip4j FileHeader) or a new entry for ZipWriter. Only the members ZipManager calls.
package lib.zip.io;

import net.lingala.zip4j.model.ExtraDataRecord;
import net.lingala.zip4j.model.FileHeader;

import java.io.ByteArrayOutputStream;

public class ZipItem {
    final FileHeader header;
    private final String name;
    private long time = -1;
    private int method = -1;
    private byte[] extra = new byte[0];

    public ZipItem(String name) {
        this.header = null;
        this.name = name;
    }

    ZipItem(FileHeader header) {
        this.header = header;
        this.name = header.getFileName();
        this.time = header.getLastModifiedTimeEpoch();
        this.method = (header.getAesExtraDataRecord() != null ? header.getAesExtraDataRecord().getCompressionMethod() : header.getCompressionMethod()).getCode();
        if (header.getExtraDataRecords() != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (ExtraDataRecord r : header.getExtraDataRecords()) {
                int id = (int) r.getHeader();
                byte[] data = r.getData() == null ? new byte[0] : r.getData();
                out.write(id); out.write(id >> 8); out.write(data.length); out.write(data.length >> 8);
                out.write(data, 0, data.length);
            }
            extra = out.toByteArray();
        }
    }

    public String getName() { return name; }

    public long getSize() { return header == null ? -1 : header.getUncompressedSize(); }

    public long getCompressedSize() { return header == null ? -1 : header.getCompressedSize(); }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time; }

    public int getMethod() { return method; }

    public void setMethod(int method) { this.method = method; }

    public byte[] getExtra() { return extra; }

    public void setExtra(byte[] extra) { this.extra = extra; }

    public boolean isEncrypted() { return header != null && header.isEncrypted(); }

    public boolean isDirectory() { return name.endsWith("/"); }
}
