/*
 * Reads a text node: the common node header, a data string index and a typed value, then lets that
 * value claim its string.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import java.util.LinkedList;
import zhao.apkmodsplus.Utils.io.DataReader;

public final class XmlCData extends XmlNode {
    private int dataIndex;
    private ResValue typedValue;

    public XmlCData() {
        this.typedValue = null;
    }

    @Override
    public final void resolveStrings( LinkedList strings ) {
        // Passing -1 as the namespace makes resolvedName just the text at dataIndex, with uriIndex
        // set to dataIndex.
        this.typedValue.resolve( strings, -1, this.dataIndex );
    }

    @Override
    public final void read( DataReader reader ) throws IOException {
        super.read( reader );

        if( this.type != 0x0104 ){
            throw new IOException("Invalid xml cdata type");
        }

        // 0x0010 matches the 16 header bytes that XmlNode.read consumes.
        if( this.headerSize != 0x0010 ){
            throw new IOException("Invalid xml cdata type header size");
        }

        this.dataIndex = reader.readInt();

        this.typedValue = new ResValue();
        this.typedValue.read( reader );
    }

}
