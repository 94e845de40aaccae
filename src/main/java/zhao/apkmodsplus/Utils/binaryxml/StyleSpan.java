package zhao.apkmodsplus.Utils.binaryxml;

public final class StyleSpan {

    final StringPool2 pool;
    public int nameIndex;
    public int firstChar;
    public int lastChar;

    public StyleSpan(StringPool2 pool) {
        this.pool = pool;
    }
}
