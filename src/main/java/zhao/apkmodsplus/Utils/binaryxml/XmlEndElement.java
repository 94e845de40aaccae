/*
 * Reads the chunk that closes an element: the common header, checked for type 0x0103 and header
 * size 0x0010, then namespace and name indexes. XmlStartElement reads it after its last child.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import zhao.apkmodsplus.Utils.io.DataReader;

public final class XmlEndElement extends XmlNode {
    private int namespaceIndex;
    private int nameIndex;

    public XmlEndElement() {
    }

    @Override
    public final void read( DataReader reader ) throws IOException {
        super.read( reader );

        if( this.type != 0x0103 ){
            throw new IOException("Invalid xml end element type");
        }

        if( this.headerSize != 0x0010 ){
            throw new IOException("Invalid xml end element header size");
        }

        this.namespaceIndex = reader.readInt();
        this.nameIndex = reader.readInt();
    }
}
