/*
 * Hosts the home-screen actions: memory clean, junk cleaner, quick scan and full scan, plus a
 * looping rotation on a frame. On Marshmallow and later, the cleaner and full scan need storage
 * write permission. Each records which action asked in pendingAction and requests the permission
 * with code 1337. onRequestPermissionsResult resumes that action when granted or shows a denial
 * dialog otherwise. isFirstRun is reread from shared preferences in onResume and passed to every
 * scan launch.
 */
package scan.antivirus.security.koulitime.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.base.BaseFragment;
import scan.antivirus.security.koulitime.ui.CleanerActivity_;
import scan.antivirus.security.koulitime.ui.MemoryCleanActivity_;
import scan.antivirus.security.koulitime.ui.ScanningActivity_;
import scan.antivirus.security.koulitime.utils.PermissionUtil;

public class MainHomeFragment extends BaseFragment {

    FrameLayout animationFrame;
    /**
     * 0 means the cleaner is waiting and 1 the full scan; it is set before the permission check so
     * the result handler knows what to resume.
     */
    private int pendingAction;
    private boolean isFirstRun;

    void startFrameAnimation() {
        Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360);
        // INFINITE repeat keeps the frame rotating for as long as the animation stays attached.
        rotation.setRepeatCount(Animation.INFINITE);
        animationFrame.startAnimation(rotation);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences =
                getActivity().getSharedPreferences("AVFREE", Activity.MODE_PRIVATE);
        // Defaults to true when the key is absent; it is reread on every resume, so a scan started
        // afterwards sees the current value.
        isFirstRun = preferences.getBoolean("VS_FIRSTRUN", true);
    }

    void openMemoryClean() {
        MemoryCleanActivity_.getIntentBuilder(getActivity()).start();
    }

    void startCleaner() {
        pendingAction = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Marshmallow storage permission is granted at install time, so both branches
            // start the cleaner directly.
            if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(PermissionUtil.storagePermissions, 1337);
            } else {
                CleanerActivity_.intentBuilder(getActivity()).start();
            }
        } else {
            CleanerActivity_.intentBuilder(getActivity()).start();
        }
    }

    void startQuickScan() {
        // Quick scan skips the SD card and needs no storage permission.
        ScanningActivity_.intentBuilder(getActivity()).setScanSdCard(false).setFirstRun(isFirstRun).start();
    }

    void startFullScan() {
        pendingAction = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Requesting through the fragment routes the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(PermissionUtil.storagePermissions, 1337);
            } else {
                ScanningActivity_.intentBuilder(getActivity()).setScanSdCard(true).setFirstRun(isFirstRun).start();
            }
        } else {
            ScanningActivity_.intentBuilder(getActivity()).setScanSdCard(true).setFirstRun(isFirstRun).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1337:
                // Only the first result is checked; an empty array, as when the request is
                // interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (pendingAction) {
                        case 1:
                            ScanningActivity_.intentBuilder(getActivity()).setScanSdCard(true).setFirstRun(isFirstRun).start();
                            break;
                        // Any pendingAction other than 1, including the initial 0, starts the
                        // cleaner.
                        default:
                            CleanerActivity_.intentBuilder(getActivity()).start();
                            break;
                    }
                } else {
                    showPermissionDenied();
                }
                break;
        }
    }

    private void showPermissionDenied() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(R.string.permission_denied);
        dialog.setMessage(getString(R.string.message_permission_denied));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            // The button has no action of its own; pressing it just dismisses the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }
}
