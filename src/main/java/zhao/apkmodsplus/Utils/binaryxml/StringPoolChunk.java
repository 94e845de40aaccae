/*
 * Parses one string pool chunk from a DataReader placed at its first byte. read checks the header
 * and that the offset tables fit, then reads both tables. It seeks to each string and style
 * through checkedOffset and decodes it. Finally it leaves the reader just past the chunk, 4-byte
 * aligned, for the next chunk. getEntries copies the decoded strings out, so read must run first.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.IOException;
import java.util.LinkedList;
import zhao.apkmodsplus.Utils.io.DataReader;

public final class StringPoolChunk {
    private short headerSize;   // 28
    private short type;    // 1

    private int chunkSize;
    private int stringCount;
    private int styleCount;
    private int flags;
    private int stringsStart;
    private int stylesStart;

    private int[] stringOffsets;
    private int[] styleOffsets;
    private StringEntry[] entries;
    /**
     * Every span of every style in file order, including the -1 end marker that closes each style.
     */
    private LinkedList spans;

    public StringPoolChunk(){}

    public final LinkedList getEntries(){
        // Builds a new list on each call, so changing it leaves entries as it is.
        LinkedList result = new LinkedList();
        for( int i = 0; i < this.entries.length; i++ ){
            result.add(this.entries[i]);
        }
        return result;
    }

    public final void read( DataReader reader ) throws IOException{
        // Absolute start of the chunk; every offset below counts from it.
        int base = reader.position();
        this.type = reader.readShort();
        if( this.type != 0x0001 ){
            throw new IOException("Invalid string pool type");
        }
        this.headerSize = reader.readShort();
        if( this.headerSize != 0x001C ){
            throw new IOException("Invalid string pool header size");
        }

        this.chunkSize = reader.readInt();
        this.stringCount = reader.readInt();
        this.styleCount = reader.readInt();
        this.flags = reader.readInt();
        this.stringsStart = reader.readInt();
        this.stylesStart = reader.readInt();

        long chunkEnd = ( long )base + this.chunkSize;
        // Each string or style offset takes 4 bytes after the header; e.g. a 100-byte chunk with a
        // 28-byte header has room for 18 offsets at most.
        if( this.chunkSize < this.headerSize || this.stringCount < 0 || this.styleCount < 0
                || ( ( long )this.stringCount + this.styleCount ) * 4 > this.chunkSize - this.headerSize ){
            throw new IOException("Invalid string pool size");
        }

        this.stringOffsets = new int[ this.stringCount ];
        for( int i = 0; i < this.stringCount; i++ ){
            this.stringOffsets[i] = reader.readInt();
        }

        this.styleOffsets = new int[ this.styleCount ];
        for( int i = 0; i < this.styleCount; i++ ){
            this.styleOffsets[i] = reader.readInt();
        }

        this.entries = new StringEntry[ this.stringCount ];
        for( int i = 0; i < this.stringCount; i++ ){
            this.entries[i] = new StringEntry();
            this.entries[i].index = i;

            // String offsets count from stringsStart, which is itself relative to the chunk start,
            // and the result must land inside the chunk.
            reader.seek( checkedOffset( ( long )base + this.stringOffsets[i] + this.stringsStart, base, chunkEnd ) );

            // String.
            if( ( this.flags & 0x0100 ) == 0 ){
                // UTF-16.

                int size = reader.readShort();
                // The high bit marks a two-unit length: the low 15 bits of the first unit become
                // the upper half, e.g. 0x8001 then 0x0002 gives 0x10002 units.
                if( ( size & 0x00008000 ) != 0 ){
                    size = ( size & 0x00007FFF ) << 16;
                    size = size + ( reader.readShort() & 0xFFFF );
                }

                // Size counts 16-bit units, so twice it in bytes must fit before the chunk end.
                checkLength( ( long )size * 2, chunkEnd - reader.position() );
                byte[] bytes = new byte[ size * 2 ];
                reader.readFully( bytes );

                this.entries[i].text = new String( bytes, "UTF-16LE" );
            } else {
                // UTF-8.

                int size = reader.readByte();
                // The first length field counts characters and is not used; it takes two bytes
                // when its high bit is set.
                if( ( size & 0x00000080 ) != 0 ){
                    // Skip the second byte of the first length field.
                    reader.readByte();
                }

                // Get length in bytes.
                size = reader.readByte();
                // A byte length over 127 takes two bytes, e.g. 0x81 then 0x2C gives 0x12C, which
                // is 300 bytes.
                if( ( size & 0x00000080 ) != 0 ){
                    size = ( ( size & 0x0000007F ) << 8 ) + ( reader.readByte() & 0xFF );
                }

                checkLength( size, chunkEnd - reader.position() );
                byte[] bytes = new byte[ size ];
                reader.readFully( bytes );

                this.entries[i].text = new String( bytes, "UTF8" );
            }
        }

        this.spans = new LinkedList();
        for( int i = 0; i < this.styleCount; i++ ){
            reader.seek( checkedOffset( ( long )base + this.styleOffsets[i] + this.stylesStart, base, chunkEnd ) );

            StyleSpan span;

            // Each style is a run of three-int spans closed by a lone -1 int.
            while( true ){
                span = new StyleSpan(this);

                this.spans.add( span );

                span.nameIndex = reader.readInt();

                if( span.nameIndex == -1 ){
                    break;
                }

                span.firstChar = reader.readInt();
                span.lastChar = reader.readInt();
            }
        }

        // Skip to the end of the chunk, aligned to 4 bytes.
        base += this.chunkSize;
        // E.g. a chunk at 8 of size 466 ends at 474, which rounds up to 476.
        if( ( base & 0x03 ) > 0 ){
            base += 4 - ( base & 0x03 );
        }
        reader.seek( base );
    }

    /**
     * Accepts offsets from base up to, but not including, end.
     */
    private static int checkedOffset( long offset, int base, long end ) throws IOException{
        if( offset < base || offset >= end ){
            throw new IOException("Invalid string pool offset");
        }
        return ( int )offset;
    }

    /**
     * Rejects negative lengths and any length that runs past the bytes left in the chunk.
     */
    private static void checkLength( long length, long available ) throws IOException{
        if( length < 0 || length > available ){
            throw new IOException("Invalid string pool string length");
        }
    }
}
