/*
 * Dialog button handler with two modes chosen when it is built. With fromSelect set it reparses
 * the current group and config through ResourceTask. Otherwise it saves the edited file, through
 * ZipSaveTask in archive mode or through FileSaveTask for a single file.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

import java.io.File;

class ReloadClickListener implements DialogInterface.OnClickListener {
    final StringPool owner;
    private final boolean fromSelect;

    ReloadClickListener(StringPool owner, boolean fromSelect){
        this.owner = owner;
        this.fromSelect = fromSelect;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(fromSelect){
            // multiAxml forces the archive parser whatever the screen's own type is.
            new ResourceTask(owner, SharedState.multiAxml ? FileType.MULTI_AXML : owner.type)
                    .execute(owner.viewHolder.groupView.getText().toString(), owner.viewHolder.configView.getText().toString());
        } else {
            // 保存修改的文件，单文件模式下先备份原文件
            if(SharedState.multiAxml){
                new ZipSaveTask(owner).execute(owner.fileSrc, owner.mCurrentXml);
            } else {
                final File file = new File(owner.fileSrc);
                // The original is renamed to fileSrc.bak before FileSaveTask writes a new file at
                // fileSrc. The delete below only finds a file if the rename failed.
                file.renameTo(new File(owner.fileSrc + ".bak"));
                file.delete();
                new FileSaveTask(owner).execute(owner.fileSrc);
            }
        }
    }
}
