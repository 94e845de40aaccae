/*
 * Dialog button handler that opens the KeyManager activity from the modifier, ignoring the dialog
 * and which button was pressed.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.content.Intent;

class OpenKeyManagerListener implements DialogInterface.OnClickListener
{
	final ApkModifier modifier;
	
	OpenKeyManagerListener(final ApkModifier modifier)
	{
		this.modifier = modifier;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent(modifier, KeyManager.class);
		modifier.startActivity(intent);
	}
}
