/*
 * Static Android helpers that query the ActivityManager: one checks whether the calling process
 * has a given process name, the other whether another package's activity is on top of the task
 * stack. The class cannot be instantiated.
 */
package com.misavan.jiebuy.uitl;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class AppUtils {

    private AppUtils() {
        // Throwing, not just being private, also stops instantiation through reflection.
        throw new AssertionError();
    }

    /**
     * Package current running process name and current running process name
     * are consistent
     */
    public static boolean isNamedProcess(Context context, String processName) {
        if (context == null) {
            return false;
        }

        // Matching on this process's pid first means the answer is always about the calling
        // process, never about another process of the same app.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager
                .getRunningAppProcesses();
        // No running-process list yields false.
        if (ListUtils.isEmpty(processInfoList)) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo != null && processInfo.pid == pid
                    && ObjectUtils.isEquals(processName, processInfo.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前软件是否运行在后台
     */
    public static boolean isApplicationInBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List taskList = am.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ComponentName topActivity = ((ActivityManager.RunningTaskInfo) taskList.get(0)).topActivity;
            // True only when the top activity belongs to another package; an empty task list or a
            // null top activity gives false.
            if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
