/*
 * Reads the chunk that closes a namespace scope: the common header, checked for type 0x0101 and
 * header size 0x0010, then prefix and uri indexes. XmlStartNamespace reads it after its last
 * child.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import zhao.apkmodsplus.Utils.io.DataReader;

public final class XmlEndNamespace extends XmlNode {
    private int prefixIndex;
    private int uriIndex;

    public XmlEndNamespace() {
    }

    @Override
    public final void read(DataReader reader) throws IOException {
        super.read(reader);

        if (type != 0x0101) {
            throw new IOException("Invalid xml end namespace type");
        }

        if (this.headerSize != 0x0010) {
            throw new IOException("Invalid xml end namespace header size");
        }

        prefixIndex = reader.readInt();
        uriIndex = reader.readInt();
    }
}
