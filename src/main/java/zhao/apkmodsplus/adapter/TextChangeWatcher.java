/*
 * Keeps PagedEditor's values list in step with one EditText. After each edit, the text is written
 * to the slot whose index is stored in the editor's tag.
 */
package zhao.apkmodsplus.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

class TextChangeWatcher implements TextWatcher {

    final PagedEditor owner;
    private final EditText editor;

    @Override
    public void afterTextChanged(Editable editable){
        // The tag must hold an Integer index. An index at or past the end of the list is ignored,
        // so the list never grows here.
        int i = (Integer)editor.getTag();
        if(i < owner.values.size())
        {
            owner.values.set(i, editable.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after){
        // This only writes a debug log line; the value is stored in afterTextChanged.
        Log.d("TAG", "beforeTextChanged--------------->");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count){
    }

    TextChangeWatcher(PagedEditor owner, EditText editor){
        this.owner = owner;
        this.editor = editor;
    }
}
