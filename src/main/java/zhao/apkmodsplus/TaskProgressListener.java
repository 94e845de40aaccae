/*
 * Turns progress callbacks into handler messages so worker threads never touch views.
 * onFileProgress sends code 5 with max1, progress1 and currentFile. onProgress sends code 6 with
 * max2, progress2 and precent.
 */
package zhao.apkmodsplus;

import android.os.Bundle;
import android.os.Message;

import zhao.apkmodsplus.Utils.ProgressListener;

class TaskProgressListener implements ProgressListener {
	final ApkTaskBase task;
	TaskProgressListener(ApkTaskBase task) {
		this.task=task;
	}
	@Override
	public void onProgress(int max, int value) {
		Message msg=new Message();
		Bundle bundle=new Bundle();
		bundle.putInt("max2", max);
		bundle.putInt("progress2", value);
		// The precent key gets the same value as progress2, and TaskHandler shows it with a
		// percent sign.
		bundle.putInt("precent", value);
		msg.setData(bundle);
		msg.what=6;
		task.handler.sendMessage(msg);
	}

	@Override
	public void onFileProgress(int max, int progress, String currentFile) {
		Message msg=new Message();
		Bundle bundle=new Bundle();
		bundle.putInt("max1", max);
		bundle.putInt("progress1", progress);
		bundle.putString("currentFile", currentFile);
		msg.setData(bundle);
		msg.what=5;
		task.handler.sendMessage(msg);
	}
}
