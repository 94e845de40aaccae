/*
 * A `ProgressListener` tied to a `ZipSaveTask` whose two callbacks ignore their arguments, so no
 * progress is shown.
 */
package zhao.apkmodsplus;

import zhao.apkmodsplus.Utils.ProgressListener;

/**
 * 这是一个不做任何操作的空实现，在更新进度时调用的是空方法，没有实现具体操作。
 *
 */
class NoOpProgressListener implements ProgressListener
{
	final ZipSaveTask owner;
	NoOpProgressListener(ZipSaveTask task)
	{
		this.owner=task;
	}
	
	/**
	 * 不处理具体的更新进度操作
	 *
	 */
	@Override
	public void onProgress(int total, int current)
	{
		
	}
	
	@Override
	public void onFileProgress(int total, int current, String name)
	{
		
	}
}
