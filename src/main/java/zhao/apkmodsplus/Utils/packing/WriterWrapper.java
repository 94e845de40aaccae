/*
 * Subclasses org.jf.util.IndentingWriter unchanged, passing any Writer to it.
 */
package zhao.apkmodsplus.Utils.packing;

import java.io.Writer;

public class WriterWrapper extends org.jf.util.IndentingWriter {
    public WriterWrapper(Writer writer) {
        super(writer);
    }
}
