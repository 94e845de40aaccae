/*
 * Forwards list selection changes to a BaseActivity by storing the new checked set on it and then
 * asking it to update its selected count.
 */
package zhao.apkmodsplus;

import java.util.BitSet;

import zhao.apkmodsplus.Utils.CheckedStateCallback;

//-------------------------------------------------------------------------------------------------------------
//-- 其他类，ListView的监听
//-------------------------------------------------------------------------------------------------------------
//ListView的监听
class CheckedStateListener implements CheckedStateCallback
{
	final BaseActivity activity;

	CheckedStateListener(final BaseActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(BitSet checkedItems)
	{
		// The BitSet reference is stored as given.
		activity.isChecked = checkedItems;
		activity.updateSeletedCount();
	}
}
