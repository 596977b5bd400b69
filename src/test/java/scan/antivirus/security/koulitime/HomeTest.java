/*
 * Robolectric tests for the home screen. openHome builds a new MainHomeActivity_ before each test
 * and idles the main looper. Each check clicks a button or drawer row and takes the next intent
 * from the activity shadow's queue of started activities, so checks follow launch order. Other
 * tests cover the dialog shown when storage permission is denied, the rating prompt driven by a
 * launch count that carries over between activity instances in one test, and Back while the drawer
 * is open.
 */
package scan.antivirus.security.koulitime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scan.antivirus.security.koulitime.fragment.MainHomeFragment;
import scan.antivirus.security.koulitime.service.MainAppService;
import scan.antivirus.security.koulitime.ui.CallBlockActivity_;
import scan.antivirus.security.koulitime.ui.CleanerActivity_;
import scan.antivirus.security.koulitime.ui.MainHomeActivity_;
import scan.antivirus.security.koulitime.ui.MemoryCleanActivity_;
import scan.antivirus.security.koulitime.ui.ScanningActivity_;
import scan.antivirus.security.koulitime.ui.SettingsAppActivity_;
import scan.antivirus.security.koulitime.ui.SoftwareManageActivity_;
import scan.antivirus.security.koulitime.ui.applock.SplashAppLockActivity_;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainHomeActivity_ home;

    @Before
    public void openHome() {
        home = Robolectric.buildActivity(MainHomeActivity_.class).setup().get();
        // Runs work posted while the activity was set up, so its views and started intents are in
        // place before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the view and returns the class of the next started activity; if nothing was started,
     * reading its component throws.
     */
    private String clickAndGetStarted(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // The first intent queued at setup starts MainAppService.
        assertEquals(MainAppService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
        assertEquals(MemoryCleanActivity_.class.getName(), clickAndGetStarted(R.id.btnMemory));

        home.findViewById(R.id.btnMalQuickScan).performClick();
        Intent quick = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanningActivity_.class.getName(), quick.getComponent().getClassName());
        // The default is true, so the extra must be present and false for this to pass.
        assertFalse(quick.getBooleanExtra("scanSDCard", true));

        // Storage permission is granted only from here on; the full scan and the cleaner are
        // opened after the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.btnMalFullScan).performClick();
        Intent full = shadowOf(home).getNextStartedActivity();
        assertEquals(ScanningActivity_.class.getName(), full.getComponent().getClassName());
        // The default is false, so the full scan must send the extra as true.
        assertTrue(full.getBooleanExtra("scanSDCard", false));
        assertEquals(CleanerActivity_.class.getName(), clickAndGetStarted(R.id.btnCleaner));
    }

    @Test
    public void deniedStoragePermissionShowsTheDialogAndStartsNothing() {
        home.findViewById(R.id.btnCleaner).performClick();
        // With no grant, tapping Cleaner starts the platform's permission-request intent instead
        // of the cleaner screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        MainHomeFragment fragment = (MainHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Feeds a denial straight to the fragment's callback with request code 1337, as if the
        // user had refused.
        fragment.onRequestPermissionsResult(1337, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.message_permission_denied),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The denial starts no further activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void drawerRowsAndFooterOpenTheirScreens() {
        RecyclerView drawer = (RecyclerView) home.findViewById(R.id.recycler_drawer);
        // Only rows 1 to 3 are tapped below; rows 0 and 4 open no screen in this test.
        assertEquals(5, drawer.getAdapter().getItemCount());
        String[] screens = {SplashAppLockActivity_.class.getName(), SoftwareManageActivity_.class.getName(),
                CallBlockActivity_.class.getName()};
        for (int row = 1; row <= 3; row++) {
            drawer.findViewHolderForAdapterPosition(row).itemView.performClick();
            assertEquals(screens[row - 1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals(SettingsAppActivity_.class.getName(), clickAndGetStarted(R.id.settings_layout));
        home.findViewById(R.id.share_layout).performClick();
        // With no app to take the share, nothing starts and a toast says so.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals("No app client installed in this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theThirdLaunchAsksForARatingAndRateOpensTheStorePage() {
        // openHome already made the first launch, so this is the second, which shows no prompt,
        // and the next one is the third.
        Robolectric.buildActivity(MainHomeActivity_.class).setup();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        MainHomeActivity_ third = Robolectric.buildActivity(MainHomeActivity_.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(third.getString(R.string.rate_now), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rate now opens the store page for this app's own package and closes the dialog.
        assertEquals("https://play.google.com/store/apps/details?id=" + third.getPackageName(),
                shadowOf(third).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void laterAsksAgainAfterThreeMoreLaunches() {
        // Launches two and three; the third shows the prompt.
        Robolectric.buildActivity(MainHomeActivity_.class).setup();
        Robolectric.buildActivity(MainHomeActivity_.class).setup();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertFalse(first.isShowing());
        Robolectric.buildActivity(MainHomeActivity_.class).setup();
        Robolectric.buildActivity(MainHomeActivity_.class).setup();
        // Launches four and five show no new dialog, so the latest is still the first.
        assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.buildActivity(MainHomeActivity_.class).setup();
        // The first dialog was dismissed, so a showing dialog here is a new one at launch six,
        // three launches after Later.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backClosesTheDrawerFirst() {
        DrawerLayout drawerLayout = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // false turns off the animation, so the drawer is open at once when Back is pressed.
        drawerLayout.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        drawerLayout.closeDrawer(GravityCompat.START, false);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
