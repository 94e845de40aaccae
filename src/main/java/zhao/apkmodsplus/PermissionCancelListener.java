/*
 * Closes the PermissionManager screen with RESULT_CANCELED and returns the intent it was started
 * with.
 */
package zhao.apkmodsplus;

import android.app.Activity;
import android.content.DialogInterface;

class PermissionCancelListener implements DialogInterface.OnClickListener {
	final PermissionManager manager;
	PermissionCancelListener(PermissionManager manager) {
		this.manager=manager;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.setResult(Activity.RESULT_CANCELED, manager.getIntent());
		manager.finish();
	}
}
