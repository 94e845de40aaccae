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
            int page;
            try {
                page = Integer.valueOf(input);
            } catch (NumberFormatException e) {
                page = Integer.MAX_VALUE;
            }
            // Pages are 1-based, up to getPageCount(). With 5 pages, 5 is accepted while 6 and
            // 0 are rejected.
            if(page > owner.mAdapter.getPageCount() || page == 0){
                Toast.makeText(owner, R.string.a312, Toast.LENGTH_LONG).show();
            } else {
                owner.mAdapter.setPage(owner.viewHolder.nameView, page);
            }
        }
    }
}
