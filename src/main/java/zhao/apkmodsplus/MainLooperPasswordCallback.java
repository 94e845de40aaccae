/*
 * Moves password requests from a worker thread to the UI. `requestPassword` posts an
 * `AskPasswordTask` to the activity's main looper and returns at once.
 */
package zhao.apkmodsplus;

import android.os.Handler;

import zhao.apkmodsplus.Utils.PasswordCallback;
import zhao.apkmodsplus.Utils.ZipManager;

/**
 * ui 线程输入压缩包解压密码
 *
 */
class MainLooperPasswordCallback implements PasswordCallback {
	final BaseActivity activity;
	
	MainLooperPasswordCallback(BaseActivity ctx)
	{
		activity=ctx;
	}

	@Override
	public void requestPassword(Thread thread, ZipManager manager) {

		// 切换到主线程请求密码
		Handler hd = new Handler(activity.getMainLooper());
		hd.post(new AskPasswordTask(this, thread, manager));
		
	}
}
