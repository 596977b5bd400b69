/*
 * Dispatches the broadcasts sent by the quick-access notification buttons that
 * MainAppService.setClickIntents wires up. Four actions open a screen in a new task, two pass the
 * flash buttons on to Controls, and one passes the camera button to Controls. Every path that
 * opens a screen also broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to collapse the notification shade.
 * On Android 6.0 and later, the three camera-related actions first check the CAMERA runtime
 * permission and open PermissionActivity_ instead when it is missing.
 */
package scan.antivirus.security.koulitime.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.ui.MainHomeActivity_;
import scan.antivirus.security.koulitime.ui.MemoryCleanActivity_;
import scan.antivirus.security.koulitime.ui.PermissionActivity_;
import scan.antivirus.security.koulitime.ui.SoftwareManageActivity_;
import scan.antivirus.security.koulitime.ui.applock.SplashAppLockActivity_;
import scan.antivirus.security.koulitime.utils.Controls;
import scan.antivirus.security.koulitime.utils.PermissionUtil;

public class MainAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions are matched with an exact equals on the full string. An intent whose action
        // matches none of the seven falls through and does nothing.
        if (intent.getAction().equals("scan.antivirus.security.koulitime.home_new")) {
            // A receiver's Context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to
            // start one. CLEAR_TASK also wipes the task the home screen starts in, so it opens
            // fresh.
            context.startActivity(MainHomeActivity_.getIntentBuilder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get());
            // Collapses the notification shade so the newly opened screen is not hidden behind it.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } else if(intent.getAction().equals("scan.antivirus.security.koulitime.boost_new")){
            context.startActivity(MemoryCleanActivity_.getIntentBuilder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).get());
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } else if(intent.getAction().equals("scan.antivirus.security.koulitime.app_manager_new")){
            // Unlike the home and boost branches, this branch and the app-lock branch pass only
            // NEW_TASK, so an existing task is not cleared.
            Intent i=new Intent(context, SoftwareManageActivity_.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } else if(intent.getAction().equals("scan.antivirus.security.koulitime.app_lock_new")){
            Intent i=new Intent(context, SplashAppLockActivity_.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } else if(intent.getAction().equals("scan.antivirus.security.koulitime.flashing_new")){
            // Runtime permissions exist only from API 23. Below that, CAMERA is granted at install
            // time, so the check is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
                    Toast.makeText(context,context.getString(R.string.camera_permission_needed), Toast.LENGTH_SHORT).show();
                    // The toast explains why the permission screen appears. The flash request
                    // itself is not carried out on this path, even after a later grant.
                    PermissionActivity_.getIntentBuilder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                } else {
                    // When the permission is held, the shade is left open here, unlike the
                    // permission-missing path above.
                    Controls.showStatusMessage(context);
                }
            } else {
                Controls.showStatusMessage(context);
            }
        }
        else if(intent.getAction().equals("scan.antivirus.security.koulitime.flash_off_new")){
            // This is the same permission gate as the flashing action, but the granted path calls
            // showErrorMessage instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
                    Toast.makeText(context,context.getString(R.string.camera_permission_needed), Toast.LENGTH_SHORT).show();
                    PermissionActivity_.getIntentBuilder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                } else {
                    Controls.showErrorMessage(context);
                }
            } else {
                Controls.showErrorMessage(context);
            }
        }
        else if(intent.getAction().equals("scan.antivirus.security.koulitime.camera_new")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
                    Toast.makeText(context,context.getString(R.string.camera_permission_needed), Toast.LENGTH_SHORT).show();
                    PermissionActivity_.getIntentBuilder(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                } else {
                    Controls.notifyCameraEvent();
                }
            } else {
                Controls.notifyCameraEvent();
            }
            // This sits outside the permission check, so the shade collapses on every camera tap,
            // whether or not the permission screen was opened.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
