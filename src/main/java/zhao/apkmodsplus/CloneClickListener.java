package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.EditText;

import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.LocalFileEntry;

class CloneClickListener implements DialogInterface.OnClickListener {
    final ApkModifier modifier;
    private final EditText input;
    private final LocalFileEntry item;

    CloneClickListener(ApkModifier modifier, EditText input, LocalFileEntry item) {
        this.modifier = modifier;
        this.input = input;
        this.item = item;
    }

    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g.
     *               {@link DialogInterface#BUTTON1}) or the position
     *               of the item clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = input.getText().toString();
        // Cloning runs on ApkOperationTask's own thread via start(), so the click returns at once.
        // No empty or unchanged-name check is made here.
        new ApkOperationTask(modifier, FileOperation.CLONE, item.path, newName).start();
    }
}
