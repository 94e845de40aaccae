// Stands for lib.zip.io.ZipReader, the reader of the app's zip library with passwords (not served); hands on to
// net.lingala.zip4j.ZipFile. Only the members ZipManager (and PermissionManager) call.
package lib.zip.io;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class ZipReader {
    private final ZipFile zipFile;
    private final List<ZipItem> items = new ArrayList<>();
    private boolean strict = true;

    /** Reads the central directory at once, so a file that is not a zip throws here. */
    public ZipReader(String path, String encoding) throws IOException {
        zipFile = new ZipFile(path);
        zipFile.setCharset(Charset.forName(encoding));
        for (FileHeader h : zipFile.getFileHeaders())
            items.add(new ZipItem(h));
    }

    /** Not strict: a checksum mismatch at the end of an entry ends its stream instead of throwing. */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public Enumeration getEntries() {
        return Collections.enumeration(items);
    }

    public ZipItem getEntry(String name) {
        for (ZipItem item : items)
            if (item.getName().equals(name))
                return item;
        return null;
    }

    public InputStream getInputStream(ZipItem item) throws IOException {
        InputStream in = zipFile.getInputStream(item.header);
        if (strict)
            return in;
        return new FilterInputStream(in) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                try {
                    return super.read(b, off, len);
                } catch (ZipException e) {
                    if (e.getType() != ZipException.Type.CHECKSUM_MISMATCH)
                        throw e;
                    return -1;
                }
            }
        };
    }

    public void setPassword(byte[] password) {
        zipFile.setPassword(new String(password).toCharArray());
    }

    public void close() {
        try {
            zipFile.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
