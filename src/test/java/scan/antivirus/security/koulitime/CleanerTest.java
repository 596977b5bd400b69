/*
 * Robolectric tests for the storage cleaner screen and the downloaded-files screen. Helpers create
 * files of exact lengths on emulated external storage and register fake installed packages with
 * cache sizes in the shadow package manager. startCleaner then opens CleanerActivity_ and waits
 * until every list row is bound and no row shows a loading view. Row helpers read the list by
 * adapter position and split it into groups at each row that has a switch_box. Tests tap rows and
 * select boxes, then check the Clean button label and which files survive a clean.
 */
package scan.antivirus.security.koulitime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import scan.antivirus.security.koulitime.asynctasks.TaskScanCache;
import scan.antivirus.security.koulitime.model.AppsListItem;
import scan.antivirus.security.koulitime.ui.CleanerActivity_;
import scan.antivirus.security.koulitime.ui.DownloadedFilesActivity_;

// A tall screen, so every expanded row is laid out.
@Config(qualifiers = "h800dp")
@RunWith(RobolectricTestRunner.class)
public class CleanerTest {

    /**
     * Shadow of the app's package manager; packages added through it are what the cache scan sees.
     * JUnit builds a new instance per test, so each test starts with fresh fields.
     */
    private final ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    /**
     * Emulated external storage root; files made under it feed the apk and large-file groups.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * Set by startCleaner; the downloads-screen test points list at that screen's file list
     * instead, so rows() reads whichever list was set last.
     */
    private ActivityController<CleanerActivity_> cleaner;
    private RecyclerView list;

    /**
     * Makes the directory, then gives the file exactly length bytes through setLength without
     * writing any data; an existing file is cut or extended to that length.
     */
    private static File file(File dir, String name, long length) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) { out.setLength(length); }
        return file;
    }

    /**
     * Registers an installed package whose size stats report internal and external cache sizes, so
     * the cleaner's size query returns these numbers.
     */
    private void cache(String name, long internal, long external) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = internal;
        stats.externalCacheSize = external;
        pm.addPackage(info, stats);
        // Robolectric knows no icon of an added package unless one is given.
        pm.setApplicationIcon(name, new ColorDrawable());
    }

    /**
     * Advances the main looper's clock by millis, running every task that falls due within that
     * time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scans run on AsyncTask threads and wait on main-looper callbacks: idle in short steps. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 300 rounds of 10 ms real sleep plus 50 ms of looper time, about 3 s of wall
        // time; the assert below then fails the test if the condition never held.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            idle(50);
        }
        assertTrue(done.call());
    }

    private void startCleaner() throws Exception {
        // setup() runs the activity through create, start, resume and visible.
        cleaner = Robolectric.buildActivity(CleanerActivity_.class).setup();
        list = (RecyclerView) cleaner.get().findViewById(R.id.recycler_clean);
        // A null entry means a position has no laid-out holder, so this wait needs every row on
        // screen as well as all loading views hidden.
        waitFor(() -> !rows().contains(null) && rows().stream().noneMatch(row -> row.findViewById(R.id.loading).isShown()));
    }

    /**
     * One entry per adapter position, in order; null where the RecyclerView has not bound a holder
     * for that position.
     */
    private List<View> rows() {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            rows.add(holder == null ? null : holder.itemView);
        }
        return rows;
    }

    /** The row of group g followed by its shown children. */
    private List<View> group(int g) {
        List<View> rows = new ArrayList<>();
        // seen starts at -1 so the first header row makes it 0. For rows [H0, H1, c, c, H2],
        // group(1) returns [H1, c, c]. Every row must be bound, or findViewById on a null entry
        // throws.
        int seen = -1;
        for (View row : rows()) {
            if (row.findViewById(R.id.switch_box) != null) seen++;
            if (seen == g) rows.add(row);
        }
        return rows;
    }

    private static View find(List<View> rows, int id, String name) {
        // Returns the first row whose view with this id shows exactly name; a row that lacks the
        // id is skipped.
        for (View row : rows) if (row.findViewById(id) != null && name.equals(text(row, id))) return row;
        throw new AssertionError(name + " not listed");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String cleanText() {
        return text(cleaner.get().getWindow().getDecorView(), R.id.button_clean);
    }

    /** Expanding goes by the item manager's touch listener, so the row gets a real tap. */
    private void expand(int g) {
        View row = group(g).get(0);
        // getLeft and getTop are relative to the RecyclerView, which is the coordinate space
        // dispatchTouchEvent on the list expects, so this aims at the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and point, so the event pair reads as a tap with no
        // movement.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    private void click(View view) {
        view.performClick();
        idle(100);
    }

    @Test
    public void cleanerListsTheGroupsAndCleansExactlyTheSelectedFiles() throws Exception {
        // Only the 20480-byte external cache from the stats counts toward group 0; the 100-byte
        // junk.tmp file is not included in that group's size.
        cache("com.example.cached", 0, 20480);
        File junk = file(new File(storage, "Android/data/com.example.cached/cache"), "junk.tmp", 100);
        File small = file(new File(storage, "apps"), "small.apk", 614400);
        File other = file(new File(storage, "apps/old"), "other.apk", 1024);
        File big = file(new File(storage, "movies"), "big.bin", 10240000);
        File doc = file(downloads, "doc.txt", 5120);
        startCleaner();

        // Group 1 holds small.apk and other.apk: 614400 + 1024 = 615424 bytes = 601 KB. Group 2
        // holds big.bin: 10240000 / 1048576 ≈ 9.77, shown as 9.8 MB. Group 3 is the Downloads
        // folder.
        String[] sizes = {"20 KB", "601 KB", "9.8 MB", "5 KB"};
        for (int g = 0; g < 4; g++) assertEquals(sizes[g], text(group(g).get(0), R.id.size_2));
        // At start only the cache group's 20 KB is counted; no file in the other groups is
        // selected.
        assertEquals("Clean 20 KB", cleanText());

        expand(1);
        // The header plus one row for each of the two apks, including the one in the nested
        // apps/old folder.
        assertEquals(3, group(1).size());
        click(find(group(1), R.id.title, "small.apk").findViewById(R.id.select));
        expand(2);
        click(find(group(2), R.id.title, "big.bin").findViewById(R.id.select));
        assertEquals("Clean 10.4 MB", cleanText()); // 20480 + 614400 + 10240000

        click(cleaner.get().findViewById(R.id.button_clean));
        // The clean removes the file inside the cache directory but, as checked next, leaves the
        // directory itself, along with the unselected other.apk and doc.txt.
        waitFor(() -> !junk.exists());
        assertTrue(junk.getParentFile().exists() && other.exists() && doc.exists());
        assertFalse(small.exists() || big.exists());

        // After five seconds of looper time the finish link is visible; tapping it finishes the
        // activity.
        idle(5000);
        View done = cleaner.get().findViewById(R.id.clickable_text);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        assertTrue(cleaner.get().isFinishing());
    }

    @Test
    public void cacheGroupListsOnlyOtherAppsExternalCachesOverTwelveKilobytes() throws Exception {
        cache("com.example.listed", 0, 20480);
        cache("com.example.small", 0, 12288);
        // 1 << 20 bytes is a 1 MB internal cache, so only internal-cache handling would put it in
        // the list.
        cache("com.example.internal", 1 << 20, 0);
        String own = RuntimeEnvironment.getApplication().getPackageName();
        PackageStats ownStats = new PackageStats(own);
        ownStats.externalCacheSize = 1 << 20;
        // Re-adds the app's own package info with a 1 MB external cache, so only its exclusion
        // keeps it out of the total.
        pm.addPackage(pm.getInternalMutablePackageInfo(own), ownStats);
        startCleaner();
        // 12288 bytes, internal caches (from Android M on) and the app's own cache are left out.
        assertEquals("20 KB", text(group(0).get(0), R.id.size_2));
    }

    /** A platform whose package manager no longer answers the size query. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class NoSizeQuery extends ShadowApplicationPackageManager {
        @Implementation
        protected void getPackageSizeInfoAsUser(String name, int user, IPackageStatsObserver observer) {
            // Every size query made through the package manager fails under this shadow.
            throw new UnsupportedOperationException();
        }
    }

    @Test
    @Config(shadows = NoSizeQuery.class)
    public void aCacheScanWhoseSizeQueryFailsReportsNoListAsItsResult() throws Exception {
        cache("com.example.cached", 0, 20480);
        List<List<AppsListItem>> reported = new ArrayList<>();
        // Only reportResult is overridden, to collect what the scan reports; the second
        // constructor argument is passed as null.
        new TaskScanCache(RuntimeEnvironment.getApplication(), null) {
            @Override
            protected void reportResult(List<AppsListItem> list) { reported.add(list); }
        }.execute();
        // Waits until exactly one report has arrived; the scan is expected to report once, with a
        // null list.
        waitFor(() -> reported.size() == 1);
        assertNull(reported.get(0));
        startCleaner(); // the screen still ends every group's loading
    }

    @Test
    public void groupSwitchesSelectWholeGroupsAndCachesStayWhenTheirGroupIsOff() throws Exception {
        cache("com.example.cached", 0, 20480);
        File junk = file(new File(storage, "Android/data/com.example.cached/cache"), "junk.tmp", 100);
        File a = file(storage, "a.apk", 2048);
        File b = file(new File(storage, "x"), "b.apk", 4096);
        startCleaner();

        // Turning the cache group's switch off leaves nothing counted, and the Clean button stops
        // being clickable.
        click(group(0).get(0).findViewById(R.id.switch_box));
        assertEquals("Clean 0 MB", cleanText());
        View clean = cleaner.get().findViewById(R.id.button_clean);
        assertFalse(clean.isClickable());
        click(group(1).get(0).findViewById(R.id.switch_box));
        // Group 1 switched on as a whole: a.apk 2048 + b.apk 4096 = 6144 bytes = 6 KB, counting
        // the apk in the x subfolder.
        assertEquals("Clean 6 KB", cleanText());

        click(clean);
        waitFor(() -> !a.exists() && !b.exists());
        // Extra real time and looper time after the apks are gone, so a cache deletion that was
        // still running would have removed junk.tmp before the check.
        Thread.sleep(100);
        idle(100);
        assertTrue(junk.exists());
    }

    @Test
    public void downloadsRowOpensTheDownloadsScreenAndListsAreRebuiltOnReturn() throws Exception {
        file(storage, "first.apk", 2048);
        file(downloads, "doc.txt", 5120);
        startCleaner();
        expand(3);
        // After expand(3), position 1 of group 3 is the Downloads row; its button starts the
        // downloads screen.
        group(3).get(1).findViewById(R.id.button_container).performClick();
        assertEquals(DownloadedFilesActivity_.class.getName(),
                shadowOf(cleaner.get()).getNextStartedActivity().getComponent().getClassName());

        file(storage, "second.apk", 1024);
        file(downloads, "new.txt", 5120);
        // Pausing and resuming rebuilds the lists: group 1 becomes 2048 + 1024 = 3 KB and group 3
        // becomes 5120 + 5120 = 10 KB.
        cleaner.pause().resume();
        waitFor(() -> "3 KB".equals(text(group(1).get(0), R.id.size_2)) && "10 KB".equals(text(group(3).get(0), R.id.size_2)));
        expand(1);
        assertEquals(3, group(1).size());
        // Group 3 still holds its header and a single Downloads row, although Downloads now has
        // two files.
        assertEquals(2, group(3).size());
    }

    @Test
    public void downloadsScreenShowsDetailsAndDeletesTheSelectionOnlyAfterConfirm() throws Exception {
        File a = file(downloads, "a.txt", 1024);
        File b = file(downloads, "b.txt", 2048);
        File c = file(downloads, "c.txt", 4096);
        DownloadedFilesActivity_ screen = Robolectric.buildActivity(DownloadedFilesActivity_.class).setup().get();
        // rows() reads this field, so pointing it at the downloads list lets the row helpers work
        // on this screen.
        list = (RecyclerView) screen.findViewById(R.id.fileList);
        waitFor(() -> rows().size() == 3 && !rows().contains(null));

        // Tapping a row's name opens a details dialog that shows the file's path and size.
        click(find(rows(), R.id.item_name_text, "b.txt"));
        Dialog details = ShadowDialog.getLatestDialog();
        View pane = details.getWindow().getDecorView();
        assertTrue(text(pane, R.id.fileInfoPane).contains(b.getPath()) && text(pane, R.id.fileSizeText).contains("2 KB"));
        details.dismiss();

        click(find(rows(), R.id.item_name_text, "a.txt").findViewById(R.id.item_checkbox));
        click(find(rows(), R.id.item_name_text, "c.txt").findViewById(R.id.item_checkbox));
        View delete = screen.findViewById(R.id.okDelete);
        // a.txt 1024 + c.txt 4096 = 5120 bytes = 5 KB.
        assertEquals("Delete 5 KB", ((TextView) delete).getText().toString());
        click(delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete 5 KB of files?", text(confirm.getWindow().getDecorView(), R.id.delete_dialog_title));
        // Cancelling closes the confirm dialog and deletes nothing.
        click(confirm.findViewById(R.id.cancelDelete));
        assertFalse(confirm.isShowing());
        assertTrue(a.exists() && b.exists() && c.exists());

        click(delete);
        // This okDelete is looked up inside the dialog, not the screen's button that has the same
        // id.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.okDelete));
        assertTrue(b.exists() && !a.exists() && !c.exists());
        // After the confirmed delete the list rebuilds to the one unselected file.
        waitFor(() -> rows().size() == 1 && !rows().contains(null));
        assertEquals("b.txt", text(rows().get(0), R.id.item_name_text));
    }
}
