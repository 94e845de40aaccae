/*
 * Save button of StringPool's unsaved-changes prompt; it chooses how to store the edits from the
 * pool's file type.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import java.io.File;

class SaveChangesClickListener implements DialogInterface.OnClickListener {
    final StringPool owner;

    SaveChangesClickListener(StringPool owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Database files are deleted and then written again from scratch. Other types go through
        // the save-dictionary dialog.
        if(owner.type == FileType.DATABASE){
            // The old database file is removed first, so FileSaveTask writes a new one at the same
            // path.
            new File(owner.fileSrc).delete();
            new FileSaveTask(owner).execute(owner.fileSrc);
        } else {
            owner.showSaveDictDialog(false);
        }
    }
}
