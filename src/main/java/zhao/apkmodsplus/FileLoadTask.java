/*
 * Loads a resource file into the StringPool screen off the UI thread. onPreExecute creates the
 * ApkRewriter if needed, shows a progress dialog that cannot be cancelled and, for list-based
 * types, prepares the group list and a ListEntryCallback. The background step parses the input by
 * FileType and returns the success string or an error text. onPostExecute compares the result with
 * the success string: on failure it shows the error and closes the screen, and on success it sorts
 * the groups and starts a ResourceTask for the selected group and config.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import zhao.apkmodsplus.Utils.FileUtils;
import zhao.apkmodsplus.Utils.ZipManager;
import zhao.apkmodsplus.Utils.resource.ApkRewriter;
import zhao.apkmodsplus.Utils.resource.entry.EntryCallback;

//负责解析普通二进制资源配置文件并加载结构至界面
class FileLoadTask extends AsyncTask {
    final StringPool owner;
    private FileType fileType = null;
    private ProgressDialog progressDialog;
    /**
     * Created in onPreExecute only for ARSC, ELF and MULTI_AXML, which fill the group list through
     * it. For other types it stays null.
     */
    private EntryCallback entryCallback;

    public FileLoadTask(StringPool owner, final FileType type){
        this.owner = owner;
        fileType = type;
    }

    @Override
    protected Object doInBackground(Object... array) {//执行线程
        return loadStreams((InputStream[]) array);
    }

    /**
     * Returns the R.string.u377 text on success, otherwise the text of the Exception or
     * OutOfMemoryError. showResult tells the two apart by string equality.
     */
    protected String loadStreams(final InputStream... array) {//处理二进制资源配置文件
        try {
            switch (fileType) {
                case MULTI_AXML://zip/apk文件
                    // MULTI_AXML reads the archive at fileSrc and ignores the given streams.
                    owner.zipTool = new ZipManager(owner.fileSrc, owner, null);
                    owner.mAndRes.loadArchive(owner.zipTool, entryCallback);
                    break;
                case ARSC://arsc文件
                    // The whole first stream is read into memory, which can raise the
                    // OutOfMemoryError caught below for large files.
                    owner.mAndRes.loadArsc(FileUtils.readAllBytes(array[0]), entryCallback);
                    break;
                case ELF://elf二进制文件
                    owner.mAndRes.loadElf(entryCallback, array[0]);
                    break;
                case AXML://axml文件
                    owner.mAndRes.loadAxml(FileUtils.readAllBytes(array[0]));
                    break;
                default://其他数据文件
                    break;
            }
        }catch(final Exception e){
            return e.toString();
        }catch(final OutOfMemoryError ome) {//文件过大
            return ome.toString();
        }
        return owner.getString(R.string.u377);
    }

    /**
     * Runs on the UI thread after loading. The progress dialog is dismissed first in both
     * outcomes.
     */
    protected void showResult(String s){
        progressDialog.dismiss();
        if(!s.equals(owner.getString(R.string.u377))){//解析失败则弹出异常
            final Dialog dialog = BaseActivity.showMessage(owner, s);
            dialog.setOnDismissListener(new LoadErrorDismissListener(this));
            dialog.show();
        } else {
            if(fileType == FileType.ARSC || fileType == FileType.ELF || fileType == FileType.MULTI_AXML){
                Collections.sort(owner.listHolder.names);//排序列表项key
            }
            if(fileType == FileType.MULTI_AXML){//automatically parse first axml file
                // Selects the first group after sorting. With an empty group list, get(0) throws
                // IndexOutOfBoundsException.
                owner.viewHolder.groupView.setText(owner.listHolder.names.get(0));
            }
            //开启资源解析线程
            new ResourceTask(owner, fileType).execute(owner.viewHolder.groupView.getText().toString(), owner.viewHolder.configView.getText().toString());
        }
    }

    @Override
    protected void onPostExecute(final Object result) {
        showResult((String) result);
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onPreExecute() {
        super.onPreExecute();
        // The rewriter is kept on the owner, so a later load reuses the same instance.
        if(owner.mAndRes == null){
            owner.mAndRes = new ApkRewriter(owner);
        }
        progressDialog = new ProgressDialog(owner);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(owner.getString(R.string.c384));
        progressDialog.show();
        if(fileType == FileType.ARSC || fileType == FileType.ELF || fileType == FileType.MULTI_AXML){//初始化列表项key索引
            if(fileType == FileType.ELF){
                // For ELF the group field starts as dynstr, which is the group later passed to
                // ResourceTask.
                owner.viewHolder.groupView.setText("dynstr");
            }
            // An existing list is kept, so names from earlier loads stay and new ones are added
            // after them.
            if(owner.listHolder.names == null){
                owner.listHolder.names = new ArrayList<>();
            }
            entryCallback = new ListEntryCallback(this);
        }
    }
}
