/*
 * Opens the archive path given in args[0] on a background thread, builds the directory adapter and
 * tree on the ArchiveManager, and reports to the handler. It sends what 0 on success and what -1
 * with the exception text on IOException. The finally block then sends a what 5 message carrying
 * the progress dialog, so the UI thread dismisses it whether loading succeeded or not.
 */
package zhao.apkmodsplus;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import zhao.apkmodsplus.Utils.ZipManager;
import zhao.apkmodsplus.adapter.DirectoryAdapter;

// 负责加载zip/apk压缩包的线程，初始化zipManager类、写入全局文件树
class ArchiveInitThread extends Thread {
    private final ProgressDialog progress;
    private final Handler handler;
    private final Object[] args;
    final ArchiveManager owner;

    ArchiveInitThread(ArchiveManager owner, ProgressDialog progress, Handler handler, Object[] args){
        this.owner = owner;
        this.progress = progress;
        this.handler = handler;
        this.args = args;
    }

    @Override
    public void run() {
        try {
            owner.zipTool = new ZipManager((String) args[0], owner, owner.passCallBack);
            owner.mAdapter = new DirectoryAdapter(owner.listView, owner.ckCallBack, owner, owner.zipTool);
            // The activity takes the adapter's own tree, so both refer to the same file tree.
            owner.tree = ((DirectoryAdapter) owner.mAdapter).tree;
            // Success is only reported after the zip tool, adapter and tree are all set, because
            // the handler uses them right away.
            handler.sendEmptyMessage(0);
        } catch (IOException e) {//初始化失败则显示异常信息
            Message message = new Message();
            message.what = -1;
            message.obj = e.toString();
            handler.sendMessage(message);
        } finally {
            Message dismissMessage = new Message();//关闭加载进度条
            dismissMessage.what = 5;
            dismissMessage.obj = progress;
            handler.sendMessage(dismissMessage);
        }
    }
}
