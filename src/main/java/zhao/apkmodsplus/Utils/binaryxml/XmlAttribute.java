/*
 * Reads one attribute as three 4-byte indexes and an 8-byte typed value, and lets that value claim
 * its string under this attribute's namespace and name.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import java.util.LinkedList;
import zhao.apkmodsplus.Utils.io.DataReader;

public final class XmlAttribute{

    private int namespaceIndex;
    private int nameIndex;
    private int rawValueIndex;

    private ResValue value;

    public XmlAttribute(){
        this.value = null;
    }

    /**
     * Needs read first, since value is null until then.
     */
    public final void resolve( LinkedList strings ){
        this.value.resolve( strings, this.namespaceIndex, this.nameIndex );
    }

    public final void read( DataReader reader ) throws IOException{
        this.namespaceIndex = reader.readInt();
        this.nameIndex = reader.readInt();
        this.rawValueIndex = reader.readInt();

        this.value = new ResValue();
        this.value.read(reader);
    }
}
