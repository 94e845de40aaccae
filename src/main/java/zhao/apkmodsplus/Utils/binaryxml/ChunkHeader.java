/*
 * Holds the type, header size and total size fields that BinaryXml fills from the file header;
 * toString returns text, which the constructor sets to null.
 */
package zhao.apkmodsplus.Utils.binaryxml;

/**
 * Common chunk header: chunk type, header size and total chunk size.
 */
public class ChunkHeader {
    protected short type;

    protected short headerSize;

    protected int size;

    private String text;

    public ChunkHeader() {
        this.text = null;
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
