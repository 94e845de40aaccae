/*
 * Creates the shared ActivityStack that changeTheme uses to finish every activity, and starts
 * crash reporting once when the process starts.
 */
package zhao.apkmodsplus;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import zhao.apkmodsplus.Utils.ActivityStack;

public class MyApplication extends Application {
    public ActivityStack activityStack;

    @Override
    public void onCreate() {
        super.onCreate();
        activityStack = ActivityStack.getInstance();
		CrashReport.initCrashReport(getApplicationContext());
    }
}
