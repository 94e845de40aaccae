/*
 * Adapts the Utils ProgressListener to a DictTask: only the overall percentage is forwarded,
 * through postProgress, and per-file progress is dropped.
 */
package zhao.apkmodsplus;

// 实现zhao.apkmodsplus.Utils.ProgressListener,用来更新进度
class DictProgressListener implements zhao.apkmodsplus.Utils.ProgressListener{
	
		final DictTask task;

		public DictProgressListener(DictTask dictTask) {
			task = dictTask;
		}

		/**
		 * Dictionary work reports no per-file steps.
		 */
		@Override
		public void onFileProgress(int total, int current, String name) {
		}

		@Override
		public void onProgress(int index, int percentage) {
			// Called from the background thread. publishProgress hands the value to
			// onProgressUpdate on the UI thread.
			task.postProgress(percentage);

		}
	}
