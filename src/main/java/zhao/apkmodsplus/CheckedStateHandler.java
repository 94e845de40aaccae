/*
 * Keeps StringPool.isChecked in step with the checked rows reported through CheckedStateCallback.
 */
package zhao.apkmodsplus;

import java.util.BitSet;

import zhao.apkmodsplus.Utils.CheckedStateCallback;

class CheckedStateHandler implements CheckedStateCallback {
	final StringPool pool;
	CheckedStateHandler(StringPool pool) {
		this.pool = pool;
	}
	/**
	 * Stores the callback's BitSet by reference in the pool; no copy is made.
	 */
	@Override
	public void onCheckedChanged(BitSet checked) {pool.isChecked=checked;}
}
