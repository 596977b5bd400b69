/*
 * Robolectric tests for the app manager screen. Fake packages are registered with the shadow
 * package manager as user or system apps. The screen then loads them in the background into two
 * fragment tabs, user apps first and system apps second. list waits for a tab's loading overlay to
 * go away before the rows are read. One test uninstalls a user app and checks that its row is
 * removed. The other leaves the screen while a load result is still queued on the fragment's
 * handler.
 */
package scan.antivirus.security.koulitime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import scan.antivirus.security.koulitime.ui.SoftwareManageActivity_;

@RunWith(RobolectricTestRunner.class)
public class SoftwareManagerTest {

    private static void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        // FLAG_SYSTEM alone decides which of the two tabs the package is put in.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // Points at a path that does not exist, so there is no real archive for the screen to
        // read.
        info.applicationInfo.publicSourceDir = "/nonexistent/" + packageName + ".apk";
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        // A double-brace anonymous ResolveInfo, so a launcher query for the package resolves to
        // the activity packageName + ".Main".
        packageManager.addResolveInfoForIntent(launch, new android.content.pm.ResolveInfo() {{
            activityInfo = new android.content.pm.ActivityInfo();
            activityInfo.packageName = packageName;
            activityInfo.name = packageName + ".Main";
        }});
    }

    private static RecyclerView list(Fragment page) throws InterruptedException {
        // Loading runs off the main thread, so this sleeps 20 ms of real time and advances the
        // looper 100 ms, up to 50 times; if the overlay is still up, the list is returned anyway
        // and the count checks fail.
        for (int i = 0; i < 50 && page.getView().findViewById(R.id.loadingOverlay).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return (RecyclerView) page.getView().findViewById(R.id.softwareRecyclerView);
    }

    private static String name(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, which would
        // throw here.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.app_manager_name)).getText().toString();
    }

    @Test
    public void appsAreSplitIntoTheTwoTabsAndUninstallRemovesTheRow() throws Exception {
        install("com.example.user.one", false);
        install("com.example.user.two", false);
        install("com.example.system", true);
        SoftwareManageActivity_ activity = Robolectric.buildActivity(SoftwareManageActivity_.class).setup().get();
        // Lets the fragment transactions run so both tabs exist before getFragments is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 0 is the user tab and index 1 the system tab.
        Fragment userPage = activity.getSupportFragmentManager().getFragments().get(0);
        Fragment systemPage = activity.getSupportFragmentManager().getFragments().get(1);

        RecyclerView users = list(userPage);
        assertEquals(2, users.getAdapter().getItemCount());
        RecyclerView system = list(systemPage);
        // The app itself is always kept in the system list.
        assertEquals(2, system.getAdapter().getItemCount());
        // The first system row hides its uninstall button.
        assertEquals(View.INVISIBLE, system.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).getVisibility());

        String removed = name(users, 0);
        users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        // Uninstall is started for a result, with ACTION_UNINSTALL_PACKAGE and a package: URI for
        // that row's app.
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + removed, uninstall.getDataString());
        // The result is delivered straight to the user tab, with request code 1 and RESULT_OK, as
        // the system would deliver it.
        userPage.onActivityResult(1, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, users.getAdapter().getItemCount());
        // The row order is not fixed, so the app expected to remain is worked out from the one
        // that was removed.
        assertEquals(removed.endsWith("one") ? "com.example.user.two" : "com.example.user.one", name(users, 0));
    }

    @Test
    public void leavingWhileAppsLoadDoesNotCrash() throws Exception {
        install("com.example.user.one", false);
        ActivityController<SoftwareManageActivity_> screen = Robolectric.buildActivity(SoftwareManageActivity_.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the first tab's private handler by reflection, so the field name must match.
        Handler loaded = ReflectionHelpers.getField(screen.get().getSupportFragmentManager().getFragments().get(0), "mainHandler");
        // Waits up to about 2 s for a message with what 0, the loaded result, to be queued on that
        // handler.
        for (int i = 0; i < 100 && !loaded.hasMessages(0); i++) Thread.sleep(20);
        screen.pause().stop().destroy();
        // Runs the queued message after the screen is destroyed; the test passes if nothing
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
