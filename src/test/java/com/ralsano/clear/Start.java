/*
 * Serves as a runnable demo and as the helper set that MainTest uses. main runs the run test
 * through JUnitCore, and run opens Main, prints the screen, unchecks Music, releases Start and
 * prints again. The helpers prepare the shadowed ActivityManager before the activity exists.
 * backgroundApp installs a labelled package and records its memory in DeviceShadow, and open sets
 * memory and processes, builds Main and drains the main looper. release, row and printScreen then
 * work on the live views, and row reaches only rows that are laid out.
 */
package com.ralsano.clear;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsano.clear.activity.Main;
import com.ralsano.clear.stubs.DeviceShadow;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The start: runs the real Main on Robolectric's phone with a few background apps, prints the
 * screen, unchecks Music, presses and releases Start and prints the screen again. Main ends the
 * JVM itself, with status 0, 3 s after the release.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        // Only a failure exits here, with status 1, after printing the failures.
        if (!result.wasSuccessful()) {
            System.err.println(result.getFailures());
            System.exit(1);
        }
    }

    @Test
    public void run() {
        Main main = openWithThreeApps();
        printScreen(main);
        row(main, 1).findViewById(R.id.closed).performClick();
        System.out.println("-- Music unchecked, Start pressed and released --");
        release(main);
        printScreen(main);
    }

    // Mail, Music and Maps in the background, beside this app in front and a process that is no app.
    static Main openWithThreeApps() {
        // 3L << 30 is 3 GiB of available memory. The order of the three apps fixes their positions
        // (Mail 0, Music 1, Maps 2), while the foreground process and the daemon are there to be
        // filtered out.
        return open(3L << 30, Arrays.asList(
                process(RuntimeEnvironment.getApplication().getPackageName(), 1000, RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
                backgroundApp("com.example.mail", "Mail", 1201, 2048),
                backgroundApp("com.example.music", "Music", 1202, 10240),
                process("com.example.daemon", 1204, RunningAppProcessInfo.IMPORTANCE_CACHED),
                backgroundApp("com.example.maps", "Maps", 1203, 512)));
    }

    static RunningAppProcessInfo backgroundApp(String packageName, String label, int pid, int kilobytes) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        installed.applicationInfo.nonLocalizedLabel = label;
        // An installed package gives the process its label, and the daemon made with process()
        // alone has none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        // Memory is keyed by pid, so a repeated pid overwrites the earlier size.
        DeviceShadow.setDalvikPrivateDirty(pid, kilobytes);
        return process(packageName, pid, RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    static RunningAppProcessInfo process(String processName, int pid, int importance) {
        // The package list is null, so only processName, pid and importance describe the process.
        RunningAppProcessInfo process = new RunningAppProcessInfo(processName, pid, null);
        process.importance = importance;
        return process;
    }

    static Main open(long availMem, List<RunningAppProcessInfo> processes) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = availMem;
        // Both values are set before buildActivity, so they are in place when setup() drives the
        // activity through creation.
        shadowOf(am).setMemoryInfo(memory);
        shadowOf(am).setProcesses(processes);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Idling runs any tasks queued during setup before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void release(Main main) {
        View button = main.findViewById(R.id.btnStart);
        // Start is driven by raw touch events rather than performClick: a down at 0 ms and an up
        // at 100 ms, both at (1, 1).
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling lets whatever the release queued on the main looper run before the caller checks
        // kills and rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(Main main, int position) {
        ListView list = main.findViewById(R.id.processList);
        // getChildAt indexes visible children only, so the position is shifted by the first
        // visible one. For example, position 19 with first visible 12 gives child 7, and an
        // off-screen position gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void printScreen(Main main) {
        View screen = main.getWindow().getDecorView();
        // Reading adView with text() works because the AdView class in use extends TextView.
        System.out.println(text(screen, R.id.memInfo) + "\n[" + text(screen, R.id.btnStart) + "]\nbanner: " + text(screen, R.id.adView));
        ListView list = main.findViewById(R.id.processList);
        // Only laid-out children are printed, not every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean checked = ((CheckBox) row.findViewById(R.id.closed)).isChecked();
            System.out.println((checked ? "[x] " : "[ ] ") + text(row, R.id.name) + "  " + text(row, R.id.value));
        }
    }
}
