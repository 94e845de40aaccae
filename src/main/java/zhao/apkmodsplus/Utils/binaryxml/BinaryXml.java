/*
 * Parses a compiled binary XML document and reports which string-pool entries are used as
 * string-typed attribute or text values. read checks the file header and loads the string pool. It
 * reads an optional resource map when the next chunk type is 0x0180, then reads one namespace tree
 * whose nodes recurse into their children. getResolvedStrings walks that tree so each ResValue can
 * claim its string entry with a name, and collectPairs flattens the claimed entries into two
 * parallel lists. read must run first, since the resolving methods use strings and root.
 */
package zhao.apkmodsplus.Utils.binaryxml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import zhao.apkmodsplus.Utils.io.DataReader;

/**
 * Binary XML file parser.
 *
 */
public final class BinaryXml extends ChunkHeader {

    private StringPoolChunk strings;
    private ResourceMap resourceMap;
    private XmlStartNamespace root;

    public BinaryXml() {
        this.resourceMap = null;
    }

    /**
     * Returns only the entries claimed during the tree walk; because uriIndex is reset here first,
     * repeated calls give the same result instead of keeping earlier claims.
     */
    public final LinkedList getResolvedStrings() {
        LinkedList result = this.strings.getEntries();

        // Mark all strings as unresolved before resolving them from the tree.
        for(Object o:result){
            ((StringEntry)o).uriIndex = -1;
        }

        this.root.resolveStrings( result );

        // Remove unresolved strings.
        for( int i = result.size() - 1; i >= 0; --i ){
            // Walking backward means a removal never shifts an index that is still to be visited.
            if( ( ( StringEntry )result.get( i ) ).uriIndex < 0 ){
                result.remove( i );
            }
        }

        return result;
    }

    public final void read(ByteArrayInputStream byteArrayInputStream) throws IOException {
        this.read(new DataReader(byteArrayInputStream));
    }

    /**
     * Appends to both lists in the same order, so texts.get(i) and names.get(i) describe one
     * entry; a string found only as CDATA text is paired with its own text as the name.
     */
    public final void collectPairs(List texts, List names){
        List all = this.getResolvedStrings();
        for(Object o:all){
            texts.add(((StringEntry)o).text);
            names.add(((StringEntry)o).resolvedName);
        }
    }

    public final void read( DataReader reader ) throws IOException {
        this.type = reader.readShort();

        // Closes the reader before failing on a wrong type or header size; later failures leave
        // closing to the caller.
        if( this.type != 0x0003 ){
            reader.close();
            throw new IOException("Invalid res xml type");
        }

        this.headerSize = reader.readShort();
        if( this.headerSize != 0x0008 ){
            reader.close();
            throw new IOException("Invalid xml header size");
        }

        this.size = reader.readInt();
        this.strings = new StringPoolChunk();
        this.strings.read(reader);

        // Peek at the next chunk type.
        int pos = reader.position();
        short type = reader.readShort();
        reader.seek( pos );

        // The resource map is optional; without it resourceMap stays null and the tree starts at
        // the current position.
        if( type == 0x0180 ){
            this.resourceMap = new ResourceMap();

            this.resourceMap.read( reader );
        }

        this.root = new XmlStartNamespace();
        this.root.read( reader );

        // size is the whole document length but is compared with the absolute reader position, so
        // the check passes only when reading began at offset 0.
        if( this.size != reader.position() ){
            throw new IOException("Invalid xml content size");
        }
    }
}
