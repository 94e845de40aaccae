/*
 * Records a style name index and a character range, tied to the StringPoolChunk it belongs to.
 */
package zhao.apkmodsplus.Utils.binaryxml;

public final class StyleSpan {

    final StringPoolChunk pool;
    public int nameIndex;
    public int firstChar;
    public int lastChar;

    public StyleSpan(StringPoolChunk pool) {
        this.pool = pool;
    }
}
