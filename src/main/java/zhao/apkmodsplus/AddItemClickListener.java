/*
 * Dialog button handler that reads a name and a value from two text fields and adds them to the
 * StringPool screen as a new item, or shows a toast when either field is empty.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class AddItemClickListener implements DialogInterface.OnClickListener {
    final StringPool owner;
    private final EditText nameEdit;
    private final EditText valueEdit;

    AddItemClickListener(StringPool owner, EditText nameEdit, EditText valueEdit){
        this.owner = owner;
        this.nameEdit = nameEdit;
        this.valueEdit = valueEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String name = nameEdit.getText().toString();
        final String value = valueEdit.getText().toString();
        // Both fields must be non-empty, but no trimming is done, so a value of only spaces still
        // counts as filled in.
        if(name.equals("") || value.equals("")){
            Toast.makeText(owner, R.string.h438, Toast.LENGTH_LONG).show();
        } else {
            owner.addItem(name, value);
        }
    }
}
