/*
 * Offers one-element permission arrays for storage, phone state and camera, and answers whether a
 * single permission is granted. hasPermission only delegates to isPermissionGranted.
 */
package scan.antivirus.security.koulitime.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionUtil {

    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] phoneStatePermissions = {
            Manifest.permission.READ_PHONE_STATE
    };


    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    public static boolean hasPermission(Context context, String permission) {

        return isPermissionGranted(context, permission);

    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Below API 23 (M) permissions are granted at install time, so the check short-circuits to
        // true and checkSelfPermission, which only exists from API 23, is never reached.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context
                .checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

}
