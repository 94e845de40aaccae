/*
 * Reads the resource-id chunk that may follow the string pool, checking its type and header size,
 * and keeps every 4-byte id that follows the header.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import zhao.apkmodsplus.Utils.io.DataReader;

public final class ResourceMap {
    private short type;
    private short headerSize;
    private int size;

    private int[] resourceIds;

    public ResourceMap(){
    }

    public final void read( DataReader reader ) throws IOException{
        this.type = reader.readShort();
        if( this.type != 0x0180 ){
            throw new IOException("Invalid xml resource map type");
        }

        this.headerSize = reader.readShort();
        if( this.headerSize != 0x0008 ){
            throw new IOException("Invalid xml resource map type header size");
        }

        this.size = reader.readInt();

        // The id count is the chunk size minus its header, in 4-byte steps; a size of 24 gives (24
        // - 8) / 4 = 4 ids.
        this.resourceIds = reader.readIntArray( ( this.size - this.headerSize ) / 0x04 );
    }
}
