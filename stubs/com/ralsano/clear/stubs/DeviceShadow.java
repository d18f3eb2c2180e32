// Stand-in for the device under Robolectric (registered in robolectric.properties): each pid's
// Dalvik private dirty memory is what its caller sets, and killed pids no longer run.
package com.ralsano.clear.stubs;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(ActivityManager.class)
public class DeviceShadow extends ShadowActivityManager {
    private static final Map<Integer, Integer> dalvikPrivateDirty = new HashMap<Integer, Integer>();

    public static void setDalvikPrivateDirty(int pid, int kilobytes) {
        dalvikPrivateDirty.put(pid, kilobytes);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // A pid never set gives 0, and other fields stay zero, unlike Android, which measures
            // each process's memory.
            infos[i].dalvikPrivateDirty = dalvikPrivateDirty.getOrDefault(pids[i], 0);
        }
        return infos;
    }

    @Override
    @Implementation
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> running = super.getRunningAppProcesses();
        running.removeIf(process -> ShadowProcess.wasKilled(process.pid));
        return running;
    }
}
