package zhao.apkmodsplus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListHolder {

    /**
     * texts, flags and keys are index-aligned parallel lists; the other fields start null.
     */
    public List texts;
    public List flags;
    public List keys;
    public Map indexMap;
    public Map entries;
    public List selected;
    public List originals;
    public List pending;

    final StringPool pool;

    public ListHolder(StringPool pool) {
        this.pool = pool;
        texts = new ArrayList<>();
        flags = new ArrayList<>();
        keys = new ArrayList<>();
    }
}
