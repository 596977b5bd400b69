/*
 * Asks for camera permission on API 23 and later when it is not already held. Once the answer for
 * request 1339 arrives, the activity finishes whatever the result.
 */
package scan.antivirus.security.koulitime.ui;

import android.Manifest;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import scan.antivirus.security.koulitime.utils.PermissionUtil;

public class PermissionActivity extends AppCompatActivity {

    void requestCameraPermission() {
        // Below API 23, or with the permission already granted, no request is made and the
        // activity stays open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            requestPermissions(PermissionUtil.cameraPermissions, 1339);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1339:
                // Finishes on any answer to request 1339, whether granted or denied.
                finish();
                break;
            default:
                break;
        }
    }

}
