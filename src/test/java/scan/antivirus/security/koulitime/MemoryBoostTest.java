/*
 * Tests for the memory boost screen against a faked process table. MemoryShadow reports each
 * process's PSS in kB as its pid, so the pids MB40 and MB25 read as 40 MB and 25 MB. runProcesses
 * installs two user apps and one system app, sets five running processes and binds CoreService, so
 * the screen's bind call gets that service's binder. open() waits for the scan, which runs on a
 * real AsyncTask thread. Tests check which processes are listed, the Boost total, which package is
 * killed, the freed-memory counter, and the done state that a recent "time_boost" value brings.
 */
package scan.antivirus.security.koulitime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import scan.antivirus.security.koulitime.service.CoreService;
import scan.antivirus.security.koulitime.ui.MemoryCleanActivity_;
import scan.antivirus.security.koulitime.utils.PreferencesUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryBoostTest.MemoryShadow.class)
public class MemoryBoostTest {

    /** Robolectric does not shadow getProcessMemoryInfo (it returns null); here each pid's PSS in kB is the pid. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One MemoryInfo per pid, in the same order; only dalvikPss is set and the other
            // fields stay zero.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = pids[i];
            }
            return infos;
        }
    }

    /**
     * 40 * 1024 = 40960 kB is 40 MB and 25 * 1024 = 25600 kB is 25 MB; these values are used as
     * pids so the shadow reports them as memory.
     */
    private static final int MB40 = 40 * 1024, MB25 = 25 * 1024;
    private Application app;
    private ActivityManager activityManager;

    @Before
    public void runProcesses() {
        app = RuntimeEnvironment.getApplication();
        install("com.example.notes", "Notes", 0);
        install("com.example.music", "Music", 0);
        install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Two user apps (one as a ":remote" process), a system app, a process of no package, and this app.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.notes", MB40, null),
                new ActivityManager.RunningAppProcessInfo("com.example.music:remote", MB25, null),
                new ActivityManager.RunningAppProcessInfo("com.android.phone", 3000, null),
                new ActivityManager.RunningAppProcessInfo("zygote", 2000, null),
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1000, null)));
        // setupService creates the service; mapping its component to onBind's binder makes a
        // bindService call for CoreService connect to it.
        CoreService service = Robolectric.setupService(CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), service.onBind(null));
    }

    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is what a listed row shows as its title.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the screen and waits for the scan, which runs on a real AsyncTask thread. */
    private static MemoryCleanActivity_ open() throws InterruptedException {
        MemoryCleanActivity_ activity = Robolectric.buildActivity(MemoryCleanActivity_.class).setup().get();
        // The content layout turns visible when the scan is done.
        waitFor(() -> activity.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 50 rounds of 20 ms real sleep plus 100 ms of looper time. Unlike the cleaner
        // test, a timeout is not asserted here; callers check the result.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // One more idle after the condition holds, so work posted just after it became true also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(MemoryCleanActivity_ activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.processes_list);
        // Throws if the position has no bound holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRunningUserAppsAllCheckedForTheBoost() throws Exception {
        MemoryCleanActivity_ activity = open();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.processes_list);
        // Only Notes and Music are listed: the system app, the process with no package, and this
        // app are left out. Music is matched from its ":remote" process name.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Notes", text(row(activity, 0), R.id.title));
        assertEquals("40 MB", text(row(activity, 0), R.id.size));
        assertEquals("Music", text(row(activity, 1), R.id.title));
        // Both rows start checked: 40 + 25 = 65 MB.
        assertEquals("Boost 65 MB", text(activity.getWindow().getDecorView(), R.id.btn_clean));
    }

    @Test
    public void cleaningKillsTheCheckedAppListsTheRestAndShowsWhatWasFreed() throws Exception {
        MemoryCleanActivity_ activity = open();

        // Unchecking Notes leaves only Music's 25 MB counted.
        row(activity, 0).findViewById(R.id.select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Boost 25 MB", text(activity.getWindow().getDecorView(), R.id.btn_clean));
        activity.findViewById(R.id.btn_clean).performClick();
        View screen = activity.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.counter_view).equals("25"));

        // Robolectric keeps the last package killed; the boost walks the list from the end,
        // so a kill of the unchecked first row would show here.
        assertEquals("com.example.music", shadowOf(activityManager).getBackgroundPackage());
        assertEquals("25", text(screen, R.id.counter_view));
        assertEquals("MB", text(screen, R.id.progress_text));
        assertTrue(screen.findViewById(R.id.counter_view).isShown());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.processes_list);
        // Only the unchecked Notes stays listed, so nothing is left counted for the next boost.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Notes", text(row(activity, 0), R.id.title));
        assertEquals("Boost 0 MB", text(screen, R.id.btn_clean));
    }

    @Test
    public void aRowTappedWhileTheBoostRunsIsTheRowShown() throws Exception {
        MemoryCleanActivity_ activity = open();
        // Unchecks Music, so the boost covers Notes only.
        row(activity, 1).findViewById(R.id.select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_clean).performClick(); // boosts Notes only
        // Polls in real time until a package has been killed; the main looper is not idled here,
        // so the end of the boost is not yet shown.
        for (int i = 0; i < 50 && shadowOf(activityManager).getBackgroundPackage() == null; i++) Thread.sleep(20);
        Thread.sleep(100);

        // Tapping Music's select checks it again while the boost is still running.
        row(activity, 1).findViewById(R.id.select).performClick(); // Music, before the boost's end is shown
        View screen = activity.getWindow().getDecorView();
        // 40 MB freed, from Notes alone.
        waitFor(() -> text(screen, R.id.counter_view).equals("40"));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.processes_list)).getAdapter().getItemCount());
        assertEquals("Music", text(row(activity, 0), R.id.title));
        // The row tapped mid-boost is listed checked, so its 25 MB is counted.
        assertEquals("Boost 25 MB", text(screen, R.id.btn_clean));
    }

    @Test
    public void aBoostWithinThreeMinutesOfTheLastShowsTheDoneState() throws Exception {
        MemoryCleanActivity_ first = open();
        // Every row is still checked, so the boost frees 40 + 25 = 65 MB.
        first.findViewById(R.id.btn_clean).performClick();
        waitFor(() -> first.findViewById(R.id.done_text).getVisibility() == View.VISIBLE);
        waitFor(() -> text(first.getWindow().getDecorView(), R.id.counter_view).equals("65"));
        assertEquals("65", text(first.getWindow().getDecorView(), R.id.counter_view)); // all checked: all freed
        // As if that boost was a minute ago (idling the looper does not move System.currentTimeMillis).
        PreferencesUtil.putLong(first, "time_boost", PreferencesUtil.getLong(first, "time_boost", 0) - 60_000);

        // A boost that recent makes the new screen show the done layout and keep the process list
        // hidden.
        MemoryCleanActivity_ again = Robolectric.buildActivity(MemoryCleanActivity_.class).setup().get();
        waitFor(() -> again.findViewById(R.id.done_text).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.done_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.content_layout).getVisibility());
    }
}
