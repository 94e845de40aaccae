/*
 * Creates a folder named by the dialog's text field inside the modifier's current directory and
 * then refreshes the listing; an empty name shows a toast instead.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

class CreateFolderListener implements android.content.DialogInterface.OnClickListener
{
	final private EditText editTxt;
	final ApkModifier modifier;
	
	CreateFolderListener(final ApkModifier modifier, final EditText editTxt)
	{
		this.modifier = modifier;
		this.editTxt = editTxt;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String folderName = editTxt.getText().toString();
		if (folderName.equals(""))
		{
			Toast.makeText(modifier, R.string.i317, Toast.LENGTH_LONG).show();
		}
		else
		{
			try
			{
				(new File(modifier.currentDir.toString() + "/" + folderName)).mkdirs();
				modifier.refresh(false);
			}
			catch (Exception e)
			{
				ApkModifier.showMessage(modifier, e.toString()).show();
			}
		}
	}
}
