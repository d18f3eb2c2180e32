/*
 * Robolectric tests of the Main activity, built on the Start helpers: each test loads the shadowed
 * ActivityManager with memory and processes, opens Main and reads the screen back through the list
 * rows. The first test checks the opening screen. The other two uncheck rows, press and release
 * Start through releaseStart, then check which pids were killed and which rows remain. Rows are
 * found by adapter position, so a row must be laid out on screen when it is clicked or read.
 */
package com.ralsano.clear;

import static com.ralsano.clear.Start.backgroundApp;
import static com.ralsano.clear.Start.openWithThreeApps;
import static com.ralsano.clear.Start.row;
import static com.ralsano.clear.Start.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowProcess.wasKilled;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralsano.clear.activity.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /** Releases Start, then cancels the app's own System.exit(0) so that the test JVM goes on. */
    private static void releaseStart(Main main) throws Exception {
        // The timer is read through reflection after the release, and cancelling it in finally
        // stops it even when Start.release throws.
        Field timer = Main.class.getDeclaredField("timer");
        timer.setAccessible(true);
        try {
            Start.release(main);
        } finally {
            ((Timer) timer.get(main)).cancel();
        }
    }

    /**
     * Every row starts out checked, so the helper also asserts the checkbox; row() only reaches
     * children that are currently laid out.
     */
    private static void assertRow(Main main, int position, String name, String value) {
        View row = row(main, position);
        assertEquals(name, text(row, R.id.name));
        assertEquals(value, text(row, R.id.value));
        assertTrue(((CheckBox) row.findViewById(R.id.closed)).isChecked());
    }

    private static int rows(Main main) {
        return ((ListView) main.findViewById(R.id.processList)).getCount();
    }

    @Test
    public void opensWithTheMemoryAndOnlyTheBackgroundApps() {
        Main main = openWithThreeApps();

        // 3L << 30 is 3221225472 bytes, and 3221225472 / 10^9 = 3.221 is shown as 3.22 GB.
        // Likewise Mail's 2048 kB is 2097152 bytes (2.10 MB), Music's 10240 kB is 10.49 MB, and
        // Maps' 512 kB is 524288 bytes (524 kB).
        assertEquals("Available memory:3.22 GB", text(main.getWindow().getDecorView(), R.id.memInfo));
        // Five processes are set up but only three are listed: this app in the foreground and the
        // daemon with no installed package are left out.
        assertEquals(3, rows(main));
        assertRow(main, 0, "Mail", "2.10 MB");
        assertRow(main, 1, "Music", "10.49 MB");
        assertRow(main, 2, "Maps", "524 kB");
    }

    @Test
    public void startKillsTheCheckedAppsAndListsWhatStillRuns() throws Exception {
        Main main = openWithThreeApps();
        // Position 1 is Music, so Mail and Maps stay checked.
        row(main, 1).findViewById(R.id.closed).performClick();

        releaseStart(main);

        // Pids 1201 and 1203 belong to Mail and Maps, and 1202 belongs to Music.
        assertTrue(wasKilled(1201));
        assertFalse(wasKilled(1202));
        assertTrue(wasKilled(1203));
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow keeps the last package passed to killBackgroundProcesses, so Maps, the last
        // checked row, is expected here.
        assertEquals("com.example.maps", shadowOf(am).getBackgroundPackage());
        // DeviceShadow drops killed pids from getRunningAppProcesses, so the refreshed list holds
        // only Music.
        assertEquals(1, rows(main));
        assertRow(main, 0, "Music", "10.49 MB");
    }

    @Test
    public void startAfterScrollingKillsTheCheckedRowsOnAndOffTheScreen() throws Exception {
        List<RunningAppProcessInfo> apps = new ArrayList<RunningAppProcessInfo>();
        for (int i = 0; i < 20; i++) {
            apps.add(backgroundApp("com.example.app" + i, "App " + i, 2000 + i, 1024));
        }
        Main main = Start.open(1L << 30, apps);
        ListView list = main.findViewById(R.id.processList);
        row(main, 1).findViewById(R.id.closed).performClick();
        // Scrolling to the last row pushes position 1 off screen, and the assertion below proves
        // it did. Row 1's unchecked state must therefore survive while its view is not shown.
        list.setSelection(19);
        // Idling runs the pending layout, so getFirstVisiblePosition reflects the scroll.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 1);
        row(main, 19).findViewById(R.id.closed).performClick();

        releaseStart(main);

        for (int i = 0; i < 20; i++) {
            // Only rows 1 and 19 were unchecked, so pid 2000+i must be killed exactly when i is
            // neither 1 nor 19.
            assertEquals("row " + i, i != 1 && i != 19, wasKilled(2000 + i));
        }
    }
}
