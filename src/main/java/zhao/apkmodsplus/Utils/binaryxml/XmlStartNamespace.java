/*
 * Reads a namespace scope holding elements and nested namespaces, then its closing chunk.
 * resolveStrings goes only to the children, so the prefix and uri indexes never claim strings.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import java.util.LinkedList;
import zhao.apkmodsplus.Utils.io.DataReader;

public final class XmlStartNamespace extends XmlNode {
    private int prefixIndex;
    private int uriIndex;

    private LinkedList children;
    private XmlEndNamespace end;

    public XmlStartNamespace(){
    }

    /**
     * BinaryXml.getResolvedStrings calls this on the root; read must come first, since it builds
     * children.
     */
    @Override
    public final void resolveStrings( LinkedList strings ) {
        for(Object ch:children){
            ((XmlNode)ch).resolveStrings(strings);
        }
    }

    @Override
    public final void read( DataReader reader ) throws IOException {
        super.read( reader );

        if( this.type != 0x0100 ){
            throw new IOException("Invalid xml start namespace type");
        }

        if( this.headerSize != 0x0010 ){
            throw new IOException("Invalid xml start namespace header size");
        }

        this.prefixIndex = reader.readInt();
        this.uriIndex = reader.readInt();

        this.children = new LinkedList();
        // Peeks and rewinds as XmlStartElement does, but only element and namespace chunks count
        // as children; a text chunk placed directly here ends the loop, and XmlEndNamespace.read
        // then throws on its type.
        while( true ){
            int pos = reader.position();
            short type = reader.readShort();
            reader.seek( pos );

            if( type == 0x0102 ){
                XmlStartElement tag = new XmlStartElement();

                tag.read( reader );

                this.children.add( tag );
            } else if( type == 0x0100 ){
                XmlStartNamespace ns = new XmlStartNamespace();

                ns.read( reader );

                this.children.add( ns );
            } else {
                break;
            }
        }

        this.end = new XmlEndNamespace();
        this.end.read( reader );
    }
}
