package zhao.apkmodsplus.Utils.packing;

import java.util.Comparator;

import org.jf.dexlib2.iface.ClassDef;

/**
 * Raw comparator: both arguments must be ClassDef, or compare throws ClassCastException.
 */
class EntryNameComparator implements Comparator {
    @Override
    public int compare(Object object, Object object2) {
        return this.compareNames((ClassDef)object, (ClassDef)object2);
    }

    public int compareNames(ClassDef first, ClassDef second) {
        return first.getType().compareTo(second.getType());
    }
}
