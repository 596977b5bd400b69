/*
 * Robolectric tests for the app lock, driving its screens and lock service as a user would.
 * Helpers tap digits on a PIN pad dialog, trace patterns on a MaterialLockView with synthetic
 * touches, read the next started activity, and wait on real background threads by sleeping and
 * draining the main looper. Screen tests set a PIN or pattern, confirm it and unlock. Service
 * tests fake the foreground app through usage stats, create AppServices and check that its lock
 * dialog appears, rejects a wrong code and goes away for the right one.
 */
package scan.antivirus.security.koulitime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import scan.antivirus.security.koulitime.service.AdminReceiver;
import scan.antivirus.security.koulitime.service.AppServices;
import scan.antivirus.security.koulitime.ui.applock.*;
import scan.antivirus.security.koulitime.utils.AppLockConstants;
import scan.antivirus.security.koulitime.utils.SharedPreference;
import scan.antivirus.security.koulitime.views.MaterialLockView;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Indexed by digit, so keys[digit - '0'] finds the button for that digit.
     */
    private static final int[] PAD = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
            R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};
    /**
     * Same digit order for the pad inside the service's lock dialog.
     */
    private static final int[] SERVICE_PAD = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3,
            R.id.number_4, R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};
    /**
     * The screen that the PIN and pattern screens start after a right or confirmed code.
     */
    private static final String MAIN = MainAppLockActivity_.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stored lock type ("lock"), status and first-run flags are read and seeded straight from
     * this file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

    /**
     * Runs main-looper tasks due within the next ms of fake time, moving the clock forward.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Types into the latest dialog; a PIN is checked 250 ms after its fourth digit. */
    private static Dialog type(int[] keys, String pin) {
        // Both the PIN screens and the service show their pad in a dialog, so the newest dialog is
        // the one typed into.
        Dialog pad = ShadowDialog.getLatestDialog();
        for (char digit : pin.toCharArray()) pad.findViewById(keys[digit - '0']).performClick();
        // 300 ms of fake time passes the 250 ms delay, so the check has run before the caller
        // asserts.
        idle(300);
        return pad;
    }

    private static void draw(MaterialLockView grid, String cells) {
        // A view never laid out has width 0, where no touch lands on a dot. 300 × 300 gives 100 px
        // cells.
        if (grid.getWidth() == 0) grid.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            int cell = cells.charAt(i) - '1';
            // Touches the exact centre of each cell. Cell '5' is index 4: column 1, row 1, so
            // (150, 150) in a 300 px grid.
            float x = (cell % 3 + 0.5f) * grid.getWidth() / 3, y = (cell / 3 + 0.5f) * grid.getHeight() / 3;
            // The first point is a down, which clears any earlier pattern; the rest are moves that
            // pick their dots.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up at (−1, −1) falls outside the grid, so it adds no dot and only ends the pattern,
        // which reaches the listener.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -1, -1, 0));
    }

    private static void draw(Activity screen, String cells) {
        draw((MaterialLockView) screen.findViewById(R.id.lockView), cells);
    }

    /** The class (or, for a system screen, the action) of the next started activity. */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // An explicit intent gives its class name; a system settings screen started by action
        // gives the action.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is ready for clicks and
        // touches.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static Activity splash(int button) {
        Activity splash = Robolectric.buildActivity(SplashAppLockActivity_.class).setup().get();
        // With 0 nothing is tapped, and the caller expects the splash to move on by itself to the
        // stored lock's screen.
        if (button != 0) splash.findViewById(button).performClick();
        return splash;
    }

    /** For work on real background threads: the app-list task and the service's one-second timer. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 80 times, 50 ms apart (a little over four seconds), draining the main looper
        // each pass so results posted from other threads are handled.
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Dialog awaitLock(Dialog before) throws InterruptedException {
        // Needs a showing dialog newer than the given one. With null, any showing dialog counts; a
        // null latest dialog fails the first test before isShowing is called.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private void foreground(String pkg) {
        long now = System.currentTimeMillis();
        // Adds a usage record stamped now for the package, so it reads as the app most recently
        // used.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(0,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    @Test
    public void aPinIsSetConfirmedAndUnlocksOnlyWithIt() {
        // Picking the numeric lock on the splash opens the PIN screen. The PIN is typed there and
        // then again on the confirm screen.
        Activity pin = open(splash(R.id.button_numeric), PinActivity_.class);
        type(PAD, "1234");
        Activity confirm = open(pin, PinConfirmActivity_.class);
        type(PAD, "1234");
        assertEquals(MAIN, started(confirm));

        // With a PIN stored, a fresh splash leads to the PIN screen to unlock.
        pin = open(splash(0), PinActivity_.class);
        Dialog pad = type(PAD, "4321");
        // A wrong PIN starts nothing and puts the wrong-pin text in the pad's status line.
        assertNull(started(pin));
        assertEquals(app.getString(R.string.wrong_pin), ((TextView) pad.findViewById(R.id.unlock_status)).getText().toString());
        type(PAD, "1234");
        assertEquals(MAIN, started(pin));
    }

    @Test
    public void aMismatchedPinConfirmationStartsOverAndStoresNothing() {
        // Started directly, without going through the splash.
        Activity pin = Robolectric.buildActivity(PinActivity_.class).setup().get();
        type(PAD, "1234");
        Activity confirm = open(pin, PinConfirmActivity_.class);
        type(PAD, "1235");
        // A mismatch leads back to the PIN screen, and neither the lock type nor the password is
        // stored.
        assertEquals(PinActivity_.class.getName(), started(confirm));
        assertEquals(0, prefs.getInt("lock", 0));
        assertEquals("", new SharedPreference().getPassword(app));
    }

    @Test
    public void aPatternIsSetConfirmedAndUnlocksRefusingShortOrWrongOnes() {
        Activity lock = open(splash(R.id.button_lockview), LockViewActivity_.class);
        // Three dots are refused with the at-least-four message, and no confirm screen starts.
        draw(lock, "123");
        assertNull(started(lock));
        assertEquals(app.getString(R.string.atleast_4_dots), ((TextView) lock.findViewById(R.id.msg)).getText().toString());
        draw(lock, "1478");
        Activity confirm = open(lock, LockViewConfirmdActivity_.class);
        // "1479" differs from "1478" only in its last dot. The mismatch leads back to the pattern
        // screen, again with no lock type stored.
        draw(confirm, "1479");
        lock = open(confirm, LockViewActivity_.class);
        assertEquals(0, prefs.getInt("lock", 0));
        draw(lock, "1478");
        confirm = open(lock, LockViewConfirmdActivity_.class);
        draw(confirm, "1478");
        assertEquals(MAIN, started(confirm));

        // Unlocking: the wrong pattern starts nothing, and the stored one opens the main screen.
        lock = open(splash(0), LockViewActivity_.class);
        draw(lock, "1479");
        assertNull(started(lock));
        draw(lock, "1478");
        assertEquals(MAIN, started(lock));
    }

    @Test
    public void theOnlyUserAppIsListedAndOnceLockedGetsThePinLockInTheForegroundUntilTheRightPin() throws Exception {
        // Installs the package and registers it as a launcher entry so the app list shows it as a
        // user app.
        for (String pkg : new String[]{"com.example.locked"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = pkg;
            launcher.activityInfo.applicationInfo = info.applicationInfo;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
        }
        Activity main = Robolectric.buildActivity(MainAppLockActivity_.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rycApps);
        // The list is filled by a background task, hence the await. Three items are the two
        // headers and the one app.
        await(() -> list.getAdapter().getItemCount() == 3); // both headers and the one user app
        // Without a layout pass the list has no view holders to look up.
        list.layout(0, 0, 480, 800);
        // Position 1 is the row after the first header. Tapping it locks the app, sets the count
        // to 1/1 and starts AppServices.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        assertEquals("1/1", ((TextView) main.findViewById(R.id.txtCount)).getText().toString());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AppServices.class.getName(), start.getComponent().getClassName());

        // Stores PIN "1234" with lock type 1, the type whose lock is typed on the service's number
        // pad.
        new SharedPreference().savePassword(app, "1234");
        prefs.edit().putInt("lock", 1).commit();
        foreground("com.example.locked");
        // Built with the same intent the main screen sent.
        ServiceController<AppServices> service = Robolectric.buildService(AppServices.class, start).create();
        try {
            // The service checks on a one-second timer in a real thread, so the dialog is awaited
            // rather than expected at once.
            Dialog lock = awaitLock(null);
            type(SERVICE_PAD, "4321");
            assertTrue(lock.isShowing());
            type(SERVICE_PAD, "1234");
            assertFalse(lock.isShowing());
            // After one more timer tick, no new dialog appears and the unlocked one stays hidden.
            Thread.sleep(1100);   // a check later, the unlocked app is still left open
            idle(0);
            assertSame(lock, ShadowDialog.getLatestDialog());
            assertFalse(lock.isShowing());
        } finally {
            // Destroyed in finally, so the service is torn down even when an assertion fails.
            service.destroy();
        }
    }

    @Test
    public void leavingALockedAppTakesTheLockAwayAndComingBackPutsThePatternLockBack() throws Exception {
        // Pattern lock: "1478" is stored as the password, with lock type 2.
        new SharedPreference().addLockedApp(app, "com.example.locked", "0");
        new SharedPreference().savePassword(app, "1478");
        prefs.edit().putInt("lock", 2).commit();
        foreground("com.example.locked");
        ServiceController<AppServices> service = Robolectric.buildService(AppServices.class).create();
        try {
            Dialog first = awaitLock(null);
            foreground("com.example.other");
            // Moving another app to the foreground hides the lock on the next check.
            await(() -> !first.isShowing());
            foreground("com.example.locked");
            // Returning to the locked app brings a new dialog, not the hidden first one.
            Dialog lock = awaitLock(first);
            // The pattern is traced on the dialog's own grid: "1236" keeps the lock, and the
            // stored "1478" closes it.
            draw(lock.findViewById(R.id.lockview), "1236");
            assertTrue(lock.isShowing());
            draw(lock.findViewById(R.id.lockview), "1478");
            assertFalse(lock.isShowing());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void goingFromOneLockedAppToAnotherPutsTheNewLockInPlaceOfTheOld() throws Exception {
        // Two locked apps under the PIN lock type.
        new SharedPreference().addLockedApp(app, "com.example.locked", "0");
        new SharedPreference().addLockedApp(app, "com.example.second", "0");
        prefs.edit().putInt("lock", 1).commit();
        foreground("com.example.locked");
        ServiceController<AppServices> service = Robolectric.buildService(AppServices.class).create();
        try {
            Dialog first = awaitLock(null);
            foreground("com.example.second");
            // Switching to the second app shows a new dialog and hides the first.
            awaitLock(first);
            assertFalse(first.isShowing());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void withoutUsageAccessTheServiceStopsAndItsLabelAsksForOverlayThenUsageAccess() throws Exception {
        // Denies the usage-stats app op for this app, so the service cannot see the foreground
        // app.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode("android:get_usage_stats",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Activity main = Robolectric.buildActivity(MainAppLockActivity_.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rycApps);
        await(() -> list.getAdapter().getItemCount() > 0);
        // No service is started, AppServices is stopped and the status flag is stored as false.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(AppServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("status", true));

        // Tapping the message asks for the overlay permission first. Once it is granted and the
        // result returns, the usage-access settings screen follows.
        main.findViewById(R.id.txtMsg).performClick();
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started(main));
    }

    @Test
    public void settingsSwitchesStoreTheirPreferencesAndTheAdminRowAsksOnlyWhenTapped() {
        ActivityController<SettingsActivity_> controller = Robolectric.buildActivity(SettingsActivity_.class).setup();
        SettingsActivity_ settings = controller.get();
        // Each switch, default true here, stores false after one tap.
        settings.findViewById(R.id.app_lock).performClick();
        settings.findViewById(R.id.relock).performClick();
        assertFalse(prefs.getBoolean(AppLockConstants.patternVisibleKey, true));
        assertFalse(prefs.getBoolean(AppLockConstants.patternVibrationKey, true));

        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Tapping the admin row asks for device admin. Resuming after a decline starts nothing;
        // after a grant, another tap removes the admin.
        settings.findViewById(R.id.admin).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, started(settings));
        controller.pause().resume();   // declined: back with the switch off, not asked again
        assertNull(started(settings));
        settings.findViewById(R.id.admin).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, started(settings));
        shadowOf(policy).setActiveAdmin(admin);
        controller.pause().resume();   // granted
        settings.findViewById(R.id.admin).performClick();
        assertFalse(policy.isAdminActive(admin));

        // With a lock type set and first_run true, choosing the first entry of the lock-type
        // dialog opens the PIN screen and clears first_run.
        prefs.edit().putInt("lock", 1).putBoolean("first_run", true).commit();
        settings.findViewById(R.id.lock_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(PinActivity_.class.getName(), started(settings));
        assertFalse(prefs.getBoolean("first_run", true));
    }
}
