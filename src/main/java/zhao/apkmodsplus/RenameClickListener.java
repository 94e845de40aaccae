package zhao.apkmodsplus;

import android.content.DialogInterface;
import android.widget.EditText;

import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.LocalFileEntry;

/**
 * Renames item to the typed name in its current directory and refreshes the list.
 */
class RenameClickListener implements DialogInterface.OnClickListener {
    final ApkModifier modifier;
    private final EditText input;
    private final LocalFileEntry item;

    RenameClickListener(ApkModifier modifier, final EditText input, LocalFileEntry item) {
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
        final String newName = input.getText().toString();
        if (newName.equals(item.name) || newName.equals("")) {
            ApkModifier.showMessage(modifier, modifier.getString(R.string.i317)).show();
            return; // Name unchanged or empty
        }
        try {
            // The new path keeps the file's parent directory, so this never moves it elsewhere.
            // The list is refreshed only if rename did not throw; otherwise the exception text is
            // shown.
            FileUtils.renameItem(item,
                    item.file.getParent() + "/" + input.getText().toString(), modifier);
            modifier.refresh(false);
        } catch (Exception e) {
            ApkModifier.showMessage(modifier, e.toString()).show();
        }

    }
}
