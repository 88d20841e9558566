// Stand-in for the device's memory figures (a device is not part of this host): Robolectric's ActivityManager
// answers no process memory and a zero system memory, so this shadow gives the figures of the machine the run is on,
// read from /proc (the system's total and available memory, this process's resident and the Java heap's use).
package host;

import android.app.ActivityManager;
import android.os.Debug;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        Runtime runtime = Runtime.getRuntime();
        int heapKb = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024);
        int residentKb = (int) kb("/proc/self/status", "VmRSS:");
        for (int i = 0; i < pids.length; i++) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = heapKb;
            info.dalvikPss = heapKb;
            info.nativePrivateDirty = Math.max(0, residentKb - heapKb);
            info.nativePss = info.nativePrivateDirty;
            infos[i] = info;
        }
        return infos;
    }

    @Implementation
    @Override
    protected void getMemoryInfo(ActivityManager.MemoryInfo info) {
        info.totalMem = kb("/proc/meminfo", "MemTotal:") * 1024;
        info.availMem = kb("/proc/meminfo", "MemAvailable:") * 1024;
        info.threshold = info.totalMem / 10;
        info.lowMemory = info.availMem < info.threshold;
    }

    private static long kb(String file, String key) {
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (line.startsWith(key)) return Long.parseLong(line.substring(key.length()).trim().split("\\s+")[0]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }
}
