/*
 * Applies a task's messages to its progress screen on the handler's thread. Code codes are: -1
 * error, 0 success, 1 notice dialog, 5 and 6 for per-file and per-step progress from
 * TaskProgressListener, and 7 for TimerThread ticks. Error and success both stop the timer, but
 * only success swaps the main view back and refreshes.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import zhao.apkmodsplus.Utils.FileOperation;

class TaskHandler extends Handler {
		final ApkTaskBase task;
		TaskHandler(ApkTaskBase task) {
			this.task=task;
		}
		@SuppressLint("DefaultLocale")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
					case -1://error
					// On error the progress view stays on screen; any selection is cleared so the
					// list does not keep stale checks.
					BaseActivity.showMessage(task.activity, msg.obj.toString()).show();
					if (task.activity.selectMode) {
						task.activity.unSelectedAll();
						task.activity.file_checked = null;
					}
					task.timer.cancel();
					break;
				case 0://success
					task.activity.main_view.setVisibility(View.VISIBLE);
				if (task.activity.fab_add!=null)
						task.activity.fab_add.setVisibility(View.VISIBLE);
					task.activity.progress_view.setVisibility(View.GONE);
				task.mainProgress.setIndeterminate(false);
					task.subProgress.setIndeterminate(false);
					if (task.activity.selectMode) {
						task.activity.unSelectedAll();
						task.activity.file_checked = null;
					}
					// The refresh flag is true only for add and the two replace-entry operations.
					task.activity.refresh(task.operation == FileOperation.ADD || task.operation == FileOperation.REPLACE_ENTRY || task.operation == FileOperation.REPLACE_ENTRY_BYTE);
				task.timer.cancel();
					break;
				case 1://dialog
					BaseActivity.showMessage(task.activity, (String)msg.obj,task.activity.getText(R.string.t336).toString()).show();
					break;
				case 5:
					Bundle fileProgress=msg.getData();
					// The max is set before the progress because ProgressBar clamps progress to
					// the current max.
					task.mainProgress.setMax(fileProgress.getInt("max1"));
					task.mainProgress.setProgress(fileProgress.getInt("progress1"));
					task.fileNameView.setText(fileProgress.getString("currentFile"));
					break;
				case 6:
					Bundle progress=msg.getData();
					task.subProgress.setMax(progress.getInt("max2"));
					task.subProgress.setProgress(progress.getInt("progress2"));
					// The stored value is shown followed by a percent sign; for example 42 gives
					// "42%".
					task.percentView.setText(String.valueOf(progress.getInt("precent")) + "%");
					break;
				case 7:
					// Only minutes and seconds of the elapsed time are shown; minutes go past 59.
					long seconds = (System.currentTimeMillis() - task.startTime) / 1000;
					// For example, 125000 ms elapsed is 125 s and shows "02:05", while 3700 s
					// shows "61:40".
					task.timeView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
					break;
			}
			// Runs after every message, ticks included, so the image cache is cleared about once a
			// second while a task runs.
			task.activity.mAdapter.clearImageCache();
		}
	}
