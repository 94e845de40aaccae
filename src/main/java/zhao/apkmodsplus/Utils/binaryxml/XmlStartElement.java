/*
 * Reads an element with its attributes, its nested elements, namespaces and text nodes, and its
 * closing chunk, recursing through each child's read. resolveStrings visits the attributes before
 * the children, in file order, so earlier uses of a string claim it first.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import java.util.LinkedList;
import zhao.apkmodsplus.Utils.io.DataReader;

public final class XmlStartElement extends XmlNode {

    private XmlAttributeList attributeList;
    private XmlEndElement end;
    private LinkedList children;

    public XmlStartElement(){
    }

    @Override
    public final void resolveStrings( LinkedList strings ) {
        this.attributeList.resolve( strings );

        for(Object ch:children){
            ((XmlNode)ch).resolveStrings(strings);
        }
    }

    @Override
    public final void read( DataReader reader ) throws IOException {
        super.read( reader );

        if( this.type != 0x0102 ){
            throw new IOException("Invalid xml start element type");
        }

        if( this.headerSize != 0x0010 ){
            throw new IOException("Invalid xml start element type header size");
        }

        this.attributeList = new XmlAttributeList();
        this.attributeList.read( reader );

        this.children = new LinkedList();
        // Peeks at each chunk type and rewinds, so the child's own read sees its full header. Any
        // type other than the three child kinds ends the loop; that chunk must then be the end
        // element, or XmlEndElement.read throws.
        while( true ){
            int pos = reader.position();
            short type = reader.readShort();
            reader.seek( pos );

            XmlNode child;
            if( type == 0x0102 ){
                child = new XmlStartElement();
            } else if( type == 0x0100 ){
                child = new XmlStartNamespace();
            } else if( type == 0x0104 ){
                child = new XmlCData();
            } else {
                break;
            }

            child.read( reader );

            this.children.add( child );
        }

        this.end = new XmlEndElement();
        this.end.read( reader );
    }
}
