// Stands for lib.zip.io.ZipWriter, the stream writer of the app's zip library with passwords (not served); hands
// on to net.lingala.zip4j's ZipOutputStream. An entry's data is held until closeEntry, which gives zip4j its size.
// Only the members ZipManager calls.
package lib.zip.io;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class ZipWriter {
    private final OutputStream out;
    private ZipOutputStream zos;
    private String encoding = "UTF-8";
    private String comment;
    private char[] password;
    private CompressionLevel level = CompressionLevel.NORMAL;
    private int method = 8;
    private ZipItem current;
    private ByteArrayOutputStream data;

    public ZipWriter(OutputStream out) {
        this.out = out;
    }

    public void setEncoding(String encoding) { this.encoding = encoding; }

    public void setComment(String comment) { this.comment = comment; }

    /** Entries written from now on are encrypted (ZipCrypto). */
    public void setPassword(byte[] password) { this.password = new String(password).toCharArray(); }

    public void setLevel(int level) {
        for (CompressionLevel l : CompressionLevel.values())
            if (l.getLevel() == level)
                this.level = l;
    }

    /** 8 deflated, 0 stored: used for items that have no method of their own. */
    public void setMethod(int method) { this.method = method; }

    public void putNextEntry(ZipItem item) throws IOException {
        if (current != null)
            closeEntry();
        current = item;
        data = new ByteArrayOutputStream();
    }

    public void write(byte[] b, int off, int len) { data.write(b, off, len); }

    public void write(byte[] b) { write(b, 0, b.length); }

    public void closeEntry() throws IOException {
        ZipParameters p = new ZipParameters();
        p.setFileNameInZip(current.getName());
        int m = current.getMethod() == -1 ? method : current.getMethod();
        p.setCompressionMethod(m == 0 ? CompressionMethod.STORE : CompressionMethod.DEFLATE);
        p.setCompressionLevel(level);
        if (current.getTime() != -1)
            p.setLastModifiedFileTime(current.getTime());
        p.setEntrySize(data.size());
        if (password != null) {
            p.setEncryptFiles(true);
            p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }
        stream().putNextEntry(p);
        data.writeTo(zos);
        zos.closeEntry();
        current = null;
    }

    private ZipOutputStream stream() throws IOException {
        if (zos == null)
            zos = new ZipOutputStream(out, password, Charset.forName(encoding));
        return zos;
    }

    public void close() throws IOException {
        if (current != null)
            closeEntry();
        if (comment != null)
            stream().setComment(comment);
        stream().close();
    }
}
