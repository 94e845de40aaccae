/*
 * Posted to the main looper, it opens the activity's password dialog and hands it the waiting
 * worker thread and the `ZipManager` that needs the password.
 */
package zhao.apkmodsplus;

import zhao.apkmodsplus.Utils.ZipManager;

class AskPasswordTask implements Runnable
{
	final MainLooperPasswordCallback callback;
	private final Thread thread;
	private final ZipManager zip;
	
	AskPasswordTask(MainLooperPasswordCallback mainLooperPasswordCallback,
			Thread thread, ZipManager manager) {
		
		this.callback=mainLooperPasswordCallback;
		this.thread = thread;
		this.zip = manager;
	}
	
	@Override
	public void run ()
	{
		this.callback.activity.AskPassword(thread, zip);
	}
}
