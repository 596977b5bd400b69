/*
 * Robolectric tests for the quick-access feature: a settings row that stores an on/off choice and
 * starts or stops MainAppService, and the broadcasts sent by the buttons on that service's
 * foreground notification. Each notification test starts the service through create and
 * startCommand, then uses send to broadcast a short action name and read which activity the
 * service's receiver opened. The camera tests first set the CAMERA permission, the flash feature
 * and the camera list. One test swaps in ShadowBusyCamera so that opening the camera fails, then
 * checks which torch icon the notification shows.
 */
package scan.antivirus.security.koulitime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import scan.antivirus.security.koulitime.service.MainAppReceiver;
import scan.antivirus.security.koulitime.service.MainAppService;
import scan.antivirus.security.koulitime.ui.CleanUpDone;
import scan.antivirus.security.koulitime.ui.MainHomeActivity_;
import scan.antivirus.security.koulitime.ui.MemoryCleanActivity_;
import scan.antivirus.security.koulitime.ui.PermissionActivity_;
import scan.antivirus.security.koulitime.ui.SettingsAppActivity_;
import scan.antivirus.security.koulitime.ui.SoftwareManageActivity_;
import scan.antivirus.security.koulitime.ui.applock.SplashAppLockActivity_;

@RunWith(RobolectricTestRunner.class)
public class QuickAccessTest {

    /**
     * Robolectric builds a new application for each test, so the started-activity and
     * started-service queues read below begin empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Joined with the short names the tests pass, so "home_new" is sent as
     * "scan.antivirus.security.koulitime.home_new".
     */
    private static final String ACTION = "scan.antivirus.security.koulitime.";

    /**
     * The receiver only runs once the main looper is idled, so reading the queue before idle would
     * give null; the result is null when the broadcast opened no activity.
     */
    private Intent send(String action) {
        app.sendBroadcast(new Intent(ACTION + action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void settingsSwitchStoresTheChoiceAndStartsOrStopsTheService() {
        SettingsAppActivity_ settings = Robolectric.buildActivity(SettingsAppActivity_.class).setup().get();
        settings.findViewById(R.id.quick_access_row).performClick();
        // The default passed here is true, so reading false proves the first click wrote the
        // preference rather than leaving it unset.
        assertFalse(settings.getSharedPreferences("MyPreferences", 0).getBoolean("quick_access", true));
        // getNextStoppedService takes the entry off the queue, so the later started-service check
        // sees only the second click.
        assertEquals(MainAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        settings.findViewById(R.id.quick_access_row).performClick();
        assertTrue(settings.getSharedPreferences("MyPreferences", 0).getBoolean("quick_access", false));
        assertEquals(MainAppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void notificationButtonsOpenTheirScreens() {
        // Flags 0 and start id 1; after this call the service has posted its foreground
        // notification, whose buttons send the actions below.
        MainAppService service = Robolectric.buildService(MainAppService.class).create().startCommand(0, 1).get();
        assertEquals(1111, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(MainHomeActivity_.class.getName(), send("home_new").getComponent().getClassName());
        assertEquals(MemoryCleanActivity_.class.getName(), send("boost_new").getComponent().getClassName());
        assertEquals(SoftwareManageActivity_.class.getName(), send("app_manager_new").getComponent().getClassName());
        assertEquals(SplashAppLockActivity_.class.getName(), send("app_lock_new").getComponent().getClassName());
    }

    @Test
    public void torchAndCameraNeedTheCameraPermission() {
        // Only the service's receiver matters here, so the built service is not kept.
        Robolectric.buildService(MainAppService.class).create().startCommand(0, 1);
        // Without the CAMERA permission both the torch action and the camera action open
        // PermissionActivity_, and the torch action also shows a toast.
        assertEquals(PermissionActivity_.class.getName(), send("flashing_new").getComponent().getClassName());
        assertEquals(app.getString(R.string.camera_permission_needed), ShadowToast.getTextOfLatestToast());
        assertEquals(PermissionActivity_.class.getName(), send("camera_new").getComponent().getClassName());
    }

    @Test
    public void torchTurnsOnAndOffAndCameraOpensTheCapture() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Registers camera 0 with the shadow so that Camera.open inside the service finds a
        // camera.
        ShadowCamera.addCameraInfo(0, info);
        MainAppService service = Robolectric.buildService(MainAppService.class).create().startCommand(0, 1).get();

        send("flashing_new");
        // Reads the service's private field by reflection, so the string must match that field's
        // name.
        Camera camera = ReflectionHelpers.getField(service, "camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // The notification holds RemoteViews, so they are applied to inflate real views;
        // power_open being visible means the notification shows the torch as on.
        assertEquals(View.VISIBLE, shadowOf(service).getLastForegroundNotification().contentView
                .apply(app, null).findViewById(R.id.power_open).getVisibility());
        send("flash_off_new");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // Turning off sets the flash mode to off and also releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        send("flashing_new");
        // The released camera is not reused: turning on again stores a new Camera in the field, so
        // it is read again.
        Camera again = ReflectionHelpers.getField(service, "camera");
        assertTrue(shadowOf(again).isPreviewing());

        assertEquals("android.media.action.IMAGE_CAPTURE", send("camera_new").getAction());
        // Opening the capture screen releases the camera held for the torch, so the capture app
        // can take it.
        assertTrue(shadowOf(again).isReleased());
    }

    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void torchWhileAnotherAppHoldsTheCameraStaysOff() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainAppService service = Robolectric.buildService(MainAppService.class).create().startCommand(0, 1).get();
        send("flashing_new");
        // The open failure is caught by the service, which keeps the off icon power_close visible.
        assertEquals(View.VISIBLE, shadowOf(service).getLastForegroundNotification().contentView
                .apply(app, null).findViewById(R.id.power_close).getVisibility());
    }

    @Test
    public void withoutAFlashATorchTapLeavesTheOtherButtonsWorking() {
        // No flash feature is set here, unlike the torch tests above.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainAppService service = Robolectric.buildService(MainAppService.class).create().startCommand(0, 1).get();
        send("flashing_new");
        View buttons = shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
        buttons.findViewById(R.id.button_boost).performClick();
        // The click on the applied button is handled through the main looper, so it is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MemoryCleanActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cleanUpDoneShowsItsLayout() {
        CleanUpDone done = Robolectric.buildActivity(CleanUpDone.class).setup().get();
        assertTrue(done.findViewById(android.R.id.content).isShown());
        // Exactly one child under the content frame shows that the activity set its layout.
        assertEquals(1, ((android.view.ViewGroup) done.findViewById(android.R.id.content)).getChildCount());
    }
}
