/*
 * One string-pool entry; uriIndex stays -1 until a string value claims the entry.
 */
package zhao.apkmodsplus.Utils.binaryxml;

public final class StringEntry{

    public int index;
    public String resolvedName;
    public String text;
    public int uriIndex;

    public StringEntry(){
        this.uriIndex = -1;
    }
}
