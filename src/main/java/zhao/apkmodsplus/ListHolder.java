/*
 * Holds the string list being edited as three parallel lists, texts, flags and keys, that share
 * each index. Only those three are created here; every other field starts null until it is
 * assigned elsewhere.
 */
package zhao.apkmodsplus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jf.dexlib2.iface.ClassDef;
import zhao.apkmodsplus.Utils.resource.entry.ListEntry;

public class ListHolder {

    public List<String> texts;
    public List<String> flags;
    public List<String> keys;
    public Map<String, ClassDef> indexMap;
    public Map<String, ListEntry> entries;
    public List<String> selected;
    public List<String> names;
    public List<String> pending;

    final StringPool pool;

    public ListHolder(StringPool pool) {
        this.pool = pool;
        texts = new ArrayList<>();
        flags = new ArrayList<>();
        keys = new ArrayList<>();
    }
}
