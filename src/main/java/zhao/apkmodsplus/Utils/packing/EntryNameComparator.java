package zhao.apkmodsplus.Utils.packing;

import java.util.Comparator;

import org._0.O.oOo;

/**
 * Raw comparator: both arguments must be oOo, or compare throws ClassCastException.
 */
class EntryNameComparator implements Comparator {
    @Override
    public int compare(Object object, Object object2) {
        return this.compareNames((oOo)object, (oOo)object2);
    }

    public int compareNames(oOo first, oOo second) {
        return first.OO().oO().compareTo(second.OO().oO());
    }
}
