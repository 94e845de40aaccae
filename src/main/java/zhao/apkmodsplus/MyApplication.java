package zhao.apkmodsplus;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import zhao.apkmodsplus.Utils.ActivityStack;

public class MyApplication extends Application {
    public ActivityStack appState;

    @Override
    public void onCreate() {
        super.onCreate();
        // MainSettings.changeTheme finishes every activity through this shared stack.
        appState = ActivityStack.getInstance();
		CrashReport.initCrashReport(getApplicationContext());
    }
}
