/*
 * Runs as a sticky foreground service that keeps one ongoing custom notification with shortcut
 * buttons and a flashlight toggle, and holds the back camera while the torch is lit.
 * onStartCommand posts the notification in its normal state and installs two Handlers into static
 * fields of Controls, which gives code elsewhere a way to signal the service. messageHandler maps
 * a status string to torch off or on, and cameraHandler turns the torch off before launching the
 * system image-capture screen. Every notification update goes through showNotification, which may
 * open or release the camera, rebuilds the button PendingIntents through setClickIntents, and
 * reposts under the same foreground id.
 */
package scan.antivirus.security.koulitime.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.ui.MainHomeActivity_;
import scan.antivirus.security.koulitime.utils.Controls;

public class MainAppService extends Service {

    /**
     * This is non-null only while the service holds the camera. The torch-off path releases it and
     * sets it back to null, and cameraHandler reads non-null as the torch being lit.
     */
    private Camera camera;
    /**
     * Read once per open and reused to switch flash modes. It only reflects the live camera while
     * camera is non-null.
     */
    private Camera.Parameters cameraParameters;
    /**
     * Stays true until the first successful open. After that, showNotification skips the
     * flash-feature check even when camera has since been released.
     */
    private boolean cameraNotOpened = true;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cameraNotOpened = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The first call posts the idle state, with power_close shown and the camera untouched,
        // and promotes the service to the foreground.
        showNotification(getApplicationContext(), true, true);

        // Both handlers are recreated on every start command, replacing the previous ones in the
        // static fields. They run on the looper of the calling thread, which is the main thread
        // for a service callback.
        Controls.messageHandler =new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String command = ((String)msg.obj);
                // msg.obj must be a String, compared case-insensitively. unprotected_status turns
                // the torch off and protected_status turns it on, because flashStatus true means
                // off. Any other string is ignored.
                if(command.equalsIgnoreCase(getResources().getString(R.string.unprotected_status))) {
                    showNotification(getApplicationContext(), false, true);
                } else if (command.equalsIgnoreCase(getResources().getString(R.string.protected_status))) {
                    showNotification(getApplicationContext(), false, false);
                }
                // Returning false lets Handler's own handleMessage run too, which does nothing for
                // a plain Handler.
                return false;
            }
        });


        Controls.cameraHandler =new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The camera is released, by turning the torch off, before the capture activity
                // starts, since that activity needs to open the same camera.
                if(camera!=null){
                    showNotification(getApplicationContext(), false, true);
                }
                // This is an implicit intent for the platform image-capture action. It needs
                // NEW_TASK because it is started from a non-Activity context.
                Intent  intend=new Intent("android.media.action.IMAGE_CAPTURE");
                intend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intend);
                return false;
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent. That intent is never read here.
        return START_STICKY;
    }


    /**
     * showNormal draws the idle state without touching the camera; otherwise flashStatus true
     * turns the torch off and false turns it on. For example, protected_status calls this with
     * (false, false): the camera is opened if needed, the flash mode is set to TORCH, preview is
     * started, and power_open replaces power_close.
     */
    private void showNotification(Context context, boolean showNormal, boolean flashStatus) {
        Intent intent = new Intent(context, MainHomeActivity_.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainHomeActivity_.class);
        stackBuilder.addNextIntent(intent);
        // The back stack follows MainHomeActivity_'s declared parents. Request code 0 with
        // UPDATE_CURRENT reuses one PendingIntent across every update.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getString(R.string.app_name);
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
                R.layout.notification_quick_access);
        Notification mNotification= new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentTitle(title).build();

        mNotification.contentView = mRemoteViews;

        Drawable background = context.getResources().getDrawable(R.mipmap.ic_launcher);
        Bitmap bitmap =null;
        if(background != null){
            // The launcher icon's bitmap becomes the image of button_control, the button that
            // opens the home screen.
            bitmap =((BitmapDrawable) background).getBitmap();
        }

        if (bitmap != null) {
            mNotification.contentView.setImageViewBitmap(R.id.button_control, bitmap);
        }
        if (showNormal){

            mNotification.contentView.setViewVisibility(R.id.power_close, View.VISIBLE);
            mNotification.contentView.setViewVisibility(R.id.power_open, View.GONE);
        } else {
            if(cameraNotOpened){
                if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
                    // A camera in use by another app is only logged; camera stays null.
                    try {
                        // Camera.open() with no argument opens the first back-facing camera.
                        camera = Camera.open();
                        cameraParameters = camera.getParameters();
                        cameraNotOpened = false;
                    } catch (Exception e) {
                        Log.e("XXX", "newNotification: " + e);
                    }
                } else {
                    // On a device without a flash the method returns before startForeground and
                    // before the click intents are rebuilt, so the posted notification keeps its
                    // working buttons.
                    return;
                }
            }
            // The views switch before the camera work, so the off state is drawn even when no
            // camera is held.
            if (flashStatus) {
                mNotification.contentView.setViewVisibility(R.id.power_close, View.VISIBLE);
                mNotification.contentView.setViewVisibility(R.id.power_open, View.GONE);
                // Turning the torch off releases the camera; the next torch-on opens it again.
                if (camera != null) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(cameraParameters);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            } else {
                try {
                    if(camera == null){
                        // This reopens the camera after an earlier torch-off released it.
                        camera = Camera.open();
                        cameraParameters = camera.getParameters();
                    }
                    // These visibility calls come after the open, so if opening throws, the
                    // layout's default visibilities are posted instead.
                    mNotification.contentView.setViewVisibility(R.id.power_close, View.GONE);
                    mNotification.contentView.setViewVisibility(R.id.power_open, View.VISIBLE);
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(cameraParameters);
                    camera.startPreview();
                } catch (Exception e) {
                    Log.e("XXX", "newNotification: " + e);
                }
            }
        }

        // An ongoing notification cannot be swiped away by the user.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        // A fresh RemoteViews is built on every call, so the buttons must be wired again each time
        // before posting.
        setClickIntents(context, mRemoteViews);


        // Reusing id 1111 replaces the previous notification instead of adding a second one.
        startForeground(1111, mNotification);
    }

    /**
     * Each button gets a broadcast whose action MainAppReceiver handles. All of them use request
     * code 0, but PendingIntents with different actions do not collide. FLAG_CANCEL_CURRENT
     * cancels the earlier PendingIntent for the same action, so the buttons on an older
     * notification stop working once this runs.
     */
    public void setClickIntents(Context context,RemoteViews mRemoteViews){

        Intent home=new Intent("scan.antivirus.security.koulitime.home_new");
        Intent boost=new Intent("scan.antivirus.security.koulitime.boost_new");
        Intent appManager=new Intent("scan.antivirus.security.koulitime.app_manager_new");
        Intent appLock=new Intent("scan.antivirus.security.koulitime.app_lock_new");
        Intent off=new Intent("scan.antivirus.security.koulitime.flashing_new");
        Intent on=new Intent("scan.antivirus.security.koulitime.flash_off_new");
        Intent camera=new Intent("scan.antivirus.security.koulitime.camera_new");

        mRemoteViews.setOnClickPendingIntent(R.id.button_control, PendingIntent.getBroadcast(context, 0, home,PendingIntent.FLAG_CANCEL_CURRENT));
        mRemoteViews.setOnClickPendingIntent(R.id.button_boost, PendingIntent.getBroadcast(context, 0, boost,PendingIntent.FLAG_CANCEL_CURRENT));
        mRemoteViews.setOnClickPendingIntent(R.id.button_appmanager, PendingIntent.getBroadcast(context, 0, appManager,PendingIntent.FLAG_CANCEL_CURRENT));
        mRemoteViews.setOnClickPendingIntent(R.id.button_applock, PendingIntent.getBroadcast(context, 0, appLock,PendingIntent.FLAG_CANCEL_CURRENT));
        // power_close, shown while the torch is off, sends flashing_new. power_open, shown while
        // the torch is lit, sends flash_off_new.
        mRemoteViews.setOnClickPendingIntent(R.id.power_close, PendingIntent.getBroadcast(context, 0, off,PendingIntent.FLAG_CANCEL_CURRENT));
        mRemoteViews.setOnClickPendingIntent(R.id.power_open, PendingIntent.getBroadcast(context, 0, on,PendingIntent.FLAG_CANCEL_CURRENT));
        mRemoteViews.setOnClickPendingIntent(R.id.button_camera, PendingIntent.getBroadcast(context, 0, camera,PendingIntent.FLAG_CANCEL_CURRENT));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the camera if it is still held, for example when the torch was left on, so that
        // other apps can open it.
        if(camera!=null)
            camera.release();
    }
}
