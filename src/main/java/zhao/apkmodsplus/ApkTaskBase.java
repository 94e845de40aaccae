/*
 * Sets up the shared progress screen for a background task on an activity. The constructor clears
 * two progress bars and three text views, swaps the main view for the progress view, hides the add
 * button when it exists, and starts a clock that ticks once a second. Subclasses run as threads
 * and report through listener, which posts to handler. TaskHandler applies those messages and
 * brings the main view back on success.
 */
package zhao.apkmodsplus;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import zhao.apkmodsplus.Utils.FileOperation;
import zhao.apkmodsplus.Utils.ProgressListener;

public abstract class ApkTaskBase extends Thread {
	final BaseActivity activity;
	/**
	 * The Handler is built without a Looper argument, so it binds to the thread that constructs
	 * the task; building the task on the UI thread makes every message run there.
	 */
	@SuppressLint("HandlerLeak") public Handler handler=new TaskHandler(this);
	protected TextView fileNameView, percentView, timeView;
	protected ProgressListener listener=new TaskProgressListener(this);
	protected ProgressBar mainProgress, subProgress;
	protected FileOperation operation;
	protected Object[] arguments;
	TimerThread timer;
	long startTime;
	public ApkTaskBase(BaseActivity activity, FileOperation operation, Object... arguments) {
		this.activity=activity;
		mainProgress = activity.findViewById(R.id.h263);
		subProgress = activity.findViewById(R.id.j265);
		fileNameView = activity.findViewById(R.id.e264);
		percentView = activity.findViewById(R.id.q266);
		timeView = activity.findViewById(R.id.l267);
		mainProgress.setProgress(0);
		subProgress.setProgress(0);
		fileNameView.setText("");
		percentView.setText("");
		timeView.setText("");
		this.operation=operation;
		this.arguments=arguments;
		activity.main_view.setVisibility(View.GONE);
		activity.progress_view.setVisibility(View.VISIBLE);
		if (activity.fab_add!=null)activity.fab_add.setVisibility(View.GONE);
		// startTime is recorded before the timer starts, so the first tick shows 00:00.
		startTime = System.currentTimeMillis();
		timer = new TimerThread(this);
		timer.start();
		// For the two dex operations both bars become indeterminate and the file label shows a
		// fixed string instead of a file name.
		if (operation==FileOperation.COMPILE_DEX||operation==FileOperation.DECOMPILE_DEX) {
			mainProgress.setIndeterminate(true);
			subProgress.setIndeterminate(true);
			if (operation==FileOperation.COMPILE_DEX)fileNameView.setText(R.string.i385);
			else fileNameView.setText(R.string.r386);
		}
	}
}
