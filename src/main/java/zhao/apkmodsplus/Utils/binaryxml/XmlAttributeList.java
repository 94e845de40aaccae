/*
 * Reads an element's attribute header (two ints and six shorts) followed by attributeCount
 * attribute records. String resolving is passed on to each attribute in file order.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import java.util.LinkedList;
import zhao.apkmodsplus.Utils.io.DataReader;

public final class XmlAttributeList {

    private int namespaceIndex;
    private int nameIndex;
    private short attributeStart;
    private short attributeSize;
    private short attributeCount;
    private short idIndex;
    private short classIndex;
    private short styleIndex;

    private LinkedList attributes;

    public XmlAttributeList(){
    }

    /**
     * Must follow read, which creates the attributes list; order matters because the first
     * attribute that uses a string claims it.
     */
    public final void resolve( LinkedList strings ){
        for(Object attribute:attributes){
            ((XmlAttribute)attribute).resolve(strings);
        }
    }

    public final void read( DataReader reader ) throws IOException{
        this.namespaceIndex = reader.readInt();
        this.nameIndex = reader.readInt();
        this.attributeStart = reader.readShort();
        this.attributeSize = reader.readShort();
        this.attributeCount = reader.readShort();
        this.idIndex = reader.readShort();
        this.classIndex = reader.readShort();
        this.styleIndex = reader.readShort();

        this.attributes = new LinkedList();
        // The records are read back to back, right after these header fields; a count of zero or a
        // negative short yields an empty list.
        for( int i = 0; i < this.attributeCount; i++ ){

            XmlAttribute attrib = new XmlAttribute();

            attrib.read( reader );

            this.attributes.add( attrib );
        }
    }
}
