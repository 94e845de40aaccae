package zhao.apkmodsplus;

import zhao.apkmodsplus.Utils.ZipManager;

/**
 * Runs on the main looper and opens the password dialog for the waiting thread and its archive.
 */
class AskPasswordTask implements Runnable
{
	final MainLooperPasswordCallback callback;
	private final Thread thread;
	private final ZipManager task;
	
	AskPasswordTask(MainLooperPasswordCallback mainLooperPasswordCallback,
			Thread thread, ZipManager manager) {
		
		this.callback=mainLooperPasswordCallback;
		this.thread = thread;
		this.task = manager;
	}
	
	@Override
	public void run ()
	{
		this.callback.activity.AskPassword(thread, task);
	}
}
