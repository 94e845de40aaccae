package zhao.apkmodsplus;

import java.util.BitSet;

import zhao.apkmodsplus.Utils.CheckedStateCallback;

class CheckedStateListener implements CheckedStateCallback {
	final StringPool pool;
	CheckedStateListener(StringPool pool) {
		this.pool = pool;
	}
	/**
	 * Stores the callback's BitSet by reference in the pool; no copy is made.
	 */
	@Override
	public void onCheckedChanged(BitSet checked) {pool.isChecked=checked;}
}
