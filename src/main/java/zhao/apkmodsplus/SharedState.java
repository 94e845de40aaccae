/*
 * Static state shared across screens. multiAxml picks the archive save and reparse paths in
 * ReloadClickListener.
 */
package zhao.apkmodsplus;

import java.io.InputStream;

public class SharedState {
    public static InputStream stream;
    public static boolean fromArchive;
    public static boolean multiAxml;
}
