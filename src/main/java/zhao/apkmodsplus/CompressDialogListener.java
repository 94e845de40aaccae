/*
 * Handles the confirm button of a compress dialog. It reads the archive name, comment, password,
 * level and method from the dialog's widgets and starts an ApkOperationTask that writes the
 * archive into the modifier's current directory. Several selected items go through one
 * multi-compress task, while a single target is compressed on its own.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;

import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.LocalFileEntry;

class CompressDialogListener implements DialogInterface.OnClickListener
{

	/**
	 * Maps methodSelector positions to method codes, so it needs an entry for each spinner
	 * position.
	 */
	final private int[] methodValues;
	final private EditText nameEdit;
	final private CheckBox commentCheck;
	final private EditText commentEdit;
	final private CheckBox passwordCheck;
	final private EditText passwordEdit;
	final private Spinner levelSelector;
	final ApkModifier modifier;
	final private Spinner methodSelector;
	final private LocalFileEntry target;

	CompressDialogListener(final ApkModifier modifier, final EditText nameEdit, final CheckBox commentCheck, final EditText commentEdit, final CheckBox passwordCheck, final EditText passwordEdit, final Spinner levelSelector, final int[] methodValues, final Spinner methodSelector, final LocalFileEntry target)
	{
		this.modifier = modifier;
		this.nameEdit = nameEdit;
		this.commentCheck = commentCheck;
		this.commentEdit = commentEdit;
		this.passwordCheck = passwordCheck;
		this.passwordEdit = passwordEdit;
		this.levelSelector = levelSelector;
		this.methodValues = methodValues;
		this.methodSelector = methodSelector;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The output path is currentDir plus "/" plus the typed name, so "out.zip" in /sdcard
		// becomes /sdcard/out.zip; an empty name or an existing file only shows a toast and starts
		// nothing.
		String name = nameEdit.getText().toString();
		File nf = new File(modifier.currentDir.toString() + "/" + name);
		if (name.equals("") || nf.exists())
		{
			Toast.makeText(modifier, R.string.i317, Toast.LENGTH_LONG).show();
		}
		else if (modifier.selectMode && modifier.selectedCount != 1)
		{
			// More than one selected item uses MULTI_COMPRESS. Level is the spinner position plus
			// one, so position 0 gives level 1. Method is methodValues at the spinner position, so
			// both lists must line up. An unchecked comment or password passes "".
			new ApkOperationTask(modifier, FileOperation.MULTI_COMPRESS, modifier.currentDir.toString() + "/" + name, commentCheck.isChecked() ? commentEdit.getText().toString(): "", passwordCheck.isChecked() ? passwordEdit.getText().toString(): "", levelSelector.getSelectedItemPosition() + 1, methodValues[methodSelector.getSelectedItemPosition()]).start();
		}
		else
		{
			// Reached outside select mode, or in select mode with exactly one item selected; only
			// target is compressed, with the same comment, password, level and method handling as
			// the multi case.
			new ApkOperationTask(modifier, FileOperation.COMPRESS, target.path, modifier.currentDir.toString() + "/" + name, commentCheck.isChecked() ? commentEdit.getText().toString(): "", passwordCheck.isChecked() ? passwordEdit.getText().toString(): "", levelSelector.getSelectedItemPosition() + 1, methodValues[methodSelector.getSelectedItemPosition()]).start();
		}
	}
}
