/*
 * Unity game activity that runs fullscreen and offers static memory queries. onCreate stores the
 * system ActivityManager in a static field that every static query reads, so none of the queries
 * can run before the activity has been created. GetProcessMemory returns one process's private
 * dirty memory in megabytes and caches the pid it matched. GetSystemMemory formats device-wide
 * figures. GetProcessMemoryInfo builds a multi-line text dump of one process's memory counters.
 */
package com.EvdaVo.Xgame;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Debug;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Iterator;

public class MainActivity extends UnityPlayerActivity {
    private static ActivityManager mActivityManager;
    private static int[] myMempid;
    private static String myMempname;
    /**
     * Four integers in order: total and available memory in megabytes, 1 or 0 for the low-memory
     * flag, and the low-memory threshold in megabytes.
     */
    private static String memoryinfoFmt = "{totalMem=%d;availMem=%d;lowMemory=%d;threshold=%d;}";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private boolean isLargeHeap(Context context) {
        // True when the manifest requests a large heap for the app.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    public static long GetProcessMemory(String pname) {
        // The pid is looked up again only when nothing is cached or the name differs from the last
        // one asked for. A name that matched no process leaves the cache null, so the next call
        // searches again.
        if (myMempid == null || !pname.equals(myMempname)) {
            myMempid = null;
            myMempname = pname;
            Iterator<ActivityManager.RunningAppProcessInfo> it = mActivityManager.getRunningAppProcesses().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo info = it.next();
                int pid = info.pid;
                if (info.processName.equals(pname)) {
                    myMempid = new int[]{pid};
                    break;
                }
            }
        }
        if (myMempid == null) {
            return 0;
        }
        // Debug.MemoryInfo reports kilobytes, so dividing by 1024 gives whole megabytes; for
        // example, 524288 kB becomes 512.
        return mActivityManager.getProcessMemoryInfo(myMempid)[0].getTotalPrivateDirty() / 1024;
    }

    public static String GetSystemMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        // MemoryInfo fields are in bytes, and two divisions turn them into megabytes; for example,
        // 4294967296 becomes 4096.
        return String.format(memoryinfoFmt, memoryInfo.totalMem / 1024 / 1024, memoryInfo.availMem / 1024 / 1024, memoryInfo.lowMemory ? 1 : 0, memoryInfo.threshold / 1024 / 1024);
    }

    public static String GetProcessMemoryInfo(String pname) {
        // Stays empty when no running process has this name.
        String result = "";
        Iterator<ActivityManager.RunningAppProcessInfo> it = mActivityManager.getRunningAppProcesses().iterator();
        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = it.next();
            int pid = info.pid;
            if (info.processName.equals(pname)) {
                Debug.MemoryInfo[] processMemoryInfo = mActivityManager.getProcessMemoryInfo(new int[]{pid});
                // The innermost format runs first, so the text lists dalvikSharedDirty first and
                // ends with getTotalSharedDirty twice, all wrapped in one brace block.
                result = String.format(" {\n%s};", String.format("%s { getTotalSharedDirty = %d};\n", String.format("%s { getTotalSharedDirty = %d};\n", String.format("%s { getTotalSharedClean = %d};\n", String.format("%s { getTotalPss = %d};\n", String.format("%s { getTotalPrivateDirty = %d};\n", String.format("%s { getTotalPrivateClean = %d};\n", String.format("%s { otherSharedDirty = %d};\n", String.format("%s { otherPss = %d};\n", String.format("%s { otherPrivateDirty = %d};\n", String.format("%s { nativeSharedDirty = %d};\n", String.format("%s { dalvikSharedDirty = %d};\n", "", processMemoryInfo[0].dalvikSharedDirty), processMemoryInfo[0].nativeSharedDirty), processMemoryInfo[0].otherPrivateDirty), processMemoryInfo[0].otherPss), processMemoryInfo[0].otherSharedDirty), processMemoryInfo[0].getTotalPrivateClean()), processMemoryInfo[0].getTotalPrivateDirty()), processMemoryInfo[0].getTotalPss()), processMemoryInfo[0].getTotalSharedClean()), processMemoryInfo[0].getTotalSharedDirty()), processMemoryInfo[0].getTotalSharedDirty()));
                break;
            }
        }
        return result;
    }
}
