package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stands for Tencent Bugly's crash-report service (served only as an AAR): reports stay on the
 * device, written to the log.
 */
public class CrashReport {
	private static final String TAG = "CrashReport";

	public static void initCrashReport(Context context) {
		Log.i(TAG, "crash reports for " + context.getPackageName() + " are logged locally");
	}

	/**
	 * Installs no handler for uncaught crashes, unlike Bugly; this only logs one line.
	 */
	public static void postCatchedException(Throwable thr) {
		Log.e(TAG, "caught exception", thr);
	}
}
