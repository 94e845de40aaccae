/*
 * Keeps one process-wide stack of activities so callers can reach the most recently pushed one or
 * finish them all at once. The stack is a static field that only the first pushActivity call
 * creates, so that call must come before the others.
 */
package zhao.apkmodsplus.Utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {
  private static ActivityStack instance;
  private static Stack<Activity> activities;

  private ActivityStack() {}

  public static ActivityStack getInstance() {
    if (instance == null) {
      instance = new ActivityStack();
    }
    return instance;
  }

  public Activity getTopActivity() {
    return !activities.isEmpty() ? activities.lastElement() : null;
  }

  // add Activity 添加Activity到堆栈
  public void pushActivity(Activity activity) {
    if (activities == null) {
      activities = new Stack<Activity>();
    }
    activities.add(activity);
  }

  // remove Activity 结束并移除堆栈中的Activity
  public void finishActivity(Activity activity) {
    if (activity != null) {
      activity.finish();
      activities.remove(activity);
    }
  }

  // finish all activity
  public void finishAllActivities() {
    Activity activity = null;
    // Each pass finishes and removes the current top, so the loop ends once the stack is empty,
    // even when one activity was pushed twice.
    while (( activity = getTopActivity()) != null) {
      finishActivity(activity);
    }
  }
}
