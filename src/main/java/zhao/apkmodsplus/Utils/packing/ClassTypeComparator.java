/*
 * Orders dexlib2 class definitions by their type descriptor strings.
 */
package zhao.apkmodsplus.Utils.packing;

import java.util.Comparator;

import org.jf.dexlib2.iface.ClassDef;

/**
 * Raw comparator: both arguments must be ClassDef, or compare throws ClassCastException.
 */
class ClassTypeComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return this.compareTypes((ClassDef)first, (ClassDef)second);
    }

    public int compareTypes(ClassDef first, ClassDef second) {
        // Uses plain String order, so "La/B;" sorts before "Lb/A;".
        return first.getType().compareTo(second.getType());
    }
}
