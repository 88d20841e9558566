package com.EvdaVo.Xgame;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Iterator;

public class MainActivity extends UnityPlayerActivity {
    private static ActivityManager mActivityManager;
    private static int[] myMempid;
    private static String myMempname;
    private static String memoryinfoFmt = "{totalMem=%d;availMem=%d;lowMemory=%d;threshold=%d;}";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mActivityManager = (ActivityManager) getSystemService("activity");
        getWindow().setFlags(1024, 1024);
    }

    private boolean isLargeHeap(Context context) {
        return (context.getApplicationInfo().flags & 1048576) != 0;
    }

    public static long GetProcessMemory(String str) {
        if (myMempid == null || !str.equals(myMempname)) {
            myMempid = null;
            myMempname = str;
            Iterator<ActivityManager.RunningAppProcessInfo> it = mActivityManager.getRunningAppProcesses().iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo next = it.next();
                int i = next.pid;
                if (next.processName.equals(str)) {
                    myMempid = new int[]{i};
                    break;
                }
            }
        }
        if (myMempid == null) {
            return 0;
        }
        return ((long) (mActivityManager.getProcessMemoryInfo(myMempid)[0].getTotalPrivateDirty() / 1024));
    }

    public static String GetSystemMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(memoryInfo);
        return String.format(memoryinfoFmt, new Object[]{Long.valueOf(memoryInfo.totalMem / 1024 / 1024), Long.valueOf(memoryInfo.availMem / 1024 / 1024), Integer.valueOf(memoryInfo.lowMemory ? 1 : 0), Long.valueOf(memoryInfo.threshold / 1024 / 1024)});
    }

    public static String GetProcessMemoryInfo(String str) {
        String str2 = "";
        Iterator<ActivityManager.RunningAppProcessInfo> it = mActivityManager.getRunningAppProcesses().iterator();
        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo next = it.next();
            int i = next.pid;
            if (next.processName.equals(str)) {
                Debug.MemoryInfo[] processMemoryInfo = mActivityManager.getProcessMemoryInfo(new int[]{i});
                str2 = String.format(" {\n%s};", new Object[]{String.format("%s { getTotalSharedDirty = %d};\n", new Object[]{String.format("%s { getTotalSharedDirty = %d};\n", new Object[]{String.format("%s { getTotalSharedClean = %d};\n", new Object[]{String.format("%s { getTotalPss = %d};\n", new Object[]{String.format("%s { getTotalPrivateDirty = %d};\n", new Object[]{String.format("%s { getTotalPrivateClean = %d};\n", new Object[]{String.format("%s { otherSharedDirty = %d};\n", new Object[]{String.format("%s { otherPss = %d};\n", new Object[]{String.format("%s { otherPrivateDirty = %d};\n", new Object[]{String.format("%s { nativeSharedDirty = %d};\n", new Object[]{String.format("%s { dalvikSharedDirty = %d};\n", new Object[]{"", Integer.valueOf(processMemoryInfo[0].dalvikSharedDirty)}), Integer.valueOf(processMemoryInfo[0].nativeSharedDirty)}), Integer.valueOf(processMemoryInfo[0].otherPrivateDirty)}), Integer.valueOf(processMemoryInfo[0].otherPss)}), Integer.valueOf(processMemoryInfo[0].otherSharedDirty)}), Integer.valueOf(processMemoryInfo[0].getTotalPrivateClean())}), Integer.valueOf(processMemoryInfo[0].getTotalPrivateDirty())}), Integer.valueOf(processMemoryInfo[0].getTotalPss())}), Integer.valueOf(processMemoryInfo[0].getTotalSharedClean())}), Integer.valueOf(processMemoryInfo[0].getTotalSharedDirty())}), Integer.valueOf(processMemoryInfo[0].getTotalSharedDirty())})});
                break;
            }
        }
        return str2;
    }
}
