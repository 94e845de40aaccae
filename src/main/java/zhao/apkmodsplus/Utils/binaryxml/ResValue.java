/*
 * Holds one 8-byte typed value and, when it is a string (dataType 0x03), attaches a name to the
 * string-pool entry that the value points at.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import java.util.LinkedList;
import zhao.apkmodsplus.Utils.io.DataReader;

public final class ResValue{

    // 8
    private short size;
    private byte reserved;
    public byte dataType;

    public int data;

    public ResValue(){}

    /**
     * data is used as an index into strings, so the list must be in pool order. Only the first
     * value to reach an entry whose uriIndex is below zero claims it; later values leave the entry
     * as it is. Example: namespaceIndex 2 with text "ns" and nameIndex 7 with text "label" give
     * resolvedName "ns:label", while namespaceIndex -1 gives "label".
     */
    public final void resolve( LinkedList strings, int namespaceIndex, int nameIndex ){
        // Check if value is string.
        if( this.dataType != 0x03 ){
            return;
        }

        StringEntry entry = ( StringEntry )strings.get( this.data );
        if( entry.uriIndex < 0 ){
            entry.uriIndex = nameIndex;
            if( namespaceIndex >= 0 ){
                entry.resolvedName = ( ( StringEntry )strings.get( namespaceIndex ) ).text
                        + ":" + ( ( StringEntry )strings.get( nameIndex ) ).text;
            } else {
                entry.resolvedName = ( ( StringEntry )strings.get( nameIndex ) ).text;
            }
        }
    }

    public final void read( DataReader reader ) throws IOException{
        this.size = reader.readShort();
        // The 8 bytes count the 2-byte size, the two single bytes and the 4-byte data.
        if( this.size != 0x0008 ){
            throw new IOException("Invalid value size");
        }

        this.reserved = reader.readByte();
        this.dataType = reader.readByte();
        this.data = reader.readInt();
    }
}
