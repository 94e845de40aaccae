package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class IndexEditClickListener implements DialogInterface.OnClickListener {
    final StringPool owner;
    private final EditText indexEdit;

    IndexEditClickListener(StringPool owner, EditText indexEdit){
        this.owner = owner;
        this.indexEdit = indexEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String input = indexEdit.getText().toString();
        if(input.equals("")){
            Toast.makeText(owner, R.string.n311, Toast.LENGTH_LONG).show();
        } else {
            // The field takes digits only; a number too large for an int is past the last page.
            int newPos;
            try {
                newPos = Integer.valueOf(input);
            } catch (NumberFormatException e) {
                newPos = Integer.MAX_VALUE;
            }
            // Positions are 1-based, up to getPageCount(). With 5 items, 5 is accepted while 6 and
            // 0 are rejected.
            if(newPos > owner.mAdapter.getPageCount() || newPos == 0){
                Toast.makeText(owner, R.string.a312, Toast.LENGTH_LONG).show();
            } else {
                owner.mAdapter.setPage(owner.viewHolder.nameView, newPos);
            }
        }
    }
}
