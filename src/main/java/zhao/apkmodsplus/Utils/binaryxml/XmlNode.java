/*
 * Base for tree nodes that reads the header shared by every node chunk; subclasses call it first
 * and then validate type and headerSize. resolveStrings does nothing here.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import java.util.LinkedList;
import zhao.apkmodsplus.Utils.io.DataReader;

public class XmlNode {
    protected short type;
    protected short headerSize;
    private int size;
    private int lineNumber;
    private int commentIndex;

    public XmlNode(){}

    public void resolveStrings( LinkedList strings ){
    }

    /**
     * Reads 2 + 2 + 4 + 4 + 4 = 16 bytes.
     */
    public void read( DataReader reader ) throws IOException{
        this.type = reader.readShort();
        this.headerSize = reader.readShort();
        this.size = reader.readInt();
        this.lineNumber = reader.readInt();
        this.commentIndex = reader.readInt();
    }
}
