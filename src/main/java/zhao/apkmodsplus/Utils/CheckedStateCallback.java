/*
 * Receives the current checked states as a BitSet whenever they change.
 */
package zhao.apkmodsplus.Utils;

import java.util.BitSet;

public interface CheckedStateCallback {
	void onCheckedChanged(BitSet set);
}
