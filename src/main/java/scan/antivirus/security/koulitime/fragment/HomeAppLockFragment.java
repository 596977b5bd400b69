/*
 * Shows the list of lockable apps, a locked-count label and a start/stop control for AppServices.
 * initAppList sets up the RecyclerView and, unless appLocks already holds entries, runs
 * ManagerAsyncTask to fill it. When apps arrive, it updates the count, starts the service if the
 * "status" preference allows, and syncs the status label. Tapping the status label goes through
 * requestOverlayPermission to toggleAppService, and onResume calls refreshServiceStatus, which on
 * Lollipop and later derives the service state from the usage-stats permission. The "status"
 * preference is rewritten whenever the service is started or stopped here.
 */
package scan.antivirus.security.koulitime.fragment;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.adapter.AppLockAdapter;
import scan.antivirus.security.koulitime.asynctasks.ManagerAsyncTask;
import scan.antivirus.security.koulitime.base.BaseFragment;
import scan.antivirus.security.koulitime.model.AppLock;
import scan.antivirus.security.koulitime.service.AppServices;
import scan.antivirus.security.koulitime.utils.Utils;

public class HomeAppLockFragment extends BaseFragment {

    /**
     * These four views are assigned by the subclass's view binding before initAppList runs; each
     * is used without a null check.
     */
    TextView countText;
    TextView statusText;
    RecyclerView appRecyclerView;
    ProgressBar loadingBar;

    private AppLockAdapter appLockAdapter;
    /**
     * Shared with appLockAdapter and kept for the life of the fragment instance, so a non-empty
     * list lets initAppList skip reloading after the view is rebuilt.
     */
    private List<AppLock> appLocks = new ArrayList<>();
    private ManagerAsyncTask managerTask;
    /**
     * Because the host activity starts the settings screen with this code, the result goes to the
     * activity's onActivityResult, not to this fragment.
     */
    public static int overlayPermissionRequestCode = 1234;

    void initAppList() {
        appRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        appRecyclerView.setLayoutManager(layoutManager);

        appLockAdapter = new AppLockAdapter(
                appLocks,
                getActivity(),
                new AppLockAdapter.OnApplicationListener() {
                    @Override
                    public void onChanged() {
                        // The adapter reports lock changes through this callback so the count
                        // label stays current.
                        updateCountText();
                    }
                });

        appRecyclerView.setAdapter(appLockAdapter);

        // Reached with entries when the view is rebuilt but the fragment kept its list; the
        // progress bar is hidden and no task is started.
        if (appLocks.size() != 0) {
            loadingBar.setVisibility(View.GONE);
            appLockAdapter.notifyDataSetChanged();
            updateCountText();
        } else {
            managerTask = new ManagerAsyncTask(getActivity(),
                    loadingBar,
                    new ManagerAsyncTask.OnManagerAppListener() {
                        @Override
                        public void onAppsLoaded(List<AppLock> apps) {
                            // A null or empty result leaves the list, the count, the service and
                            // the status label untouched.
                            if (apps != null && apps.size() != 0) {
                                appLocks.clear();
                                appLocks.addAll(apps);
                                appLockAdapter.notifyDataSetChanged();

                                updateCountText();
                                // The preference defaults to true, so the service is started when
                                // "status" has never been written.
                                if (sharedPreferences.getBoolean("status", true)) {
                                    getActivity().startService(new Intent(getActivity(), AppServices.class));
                                }
                                // Runs after the service may have been started so the label
                                // reflects the final state.
                                refreshServiceStatus();
                            }
                        }
                    });
            managerTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a task still RUNNING is cancelled, and cancel(true) may interrupt its worker
        // thread; a PENDING or finished task is left alone.
        if (managerTask != null && managerTask.getStatus() == AsyncTask.Status.RUNNING) {
            managerTask.cancel(true);
        }
    }

    void requestOverlayPermission() {
        // Overlay permission is a runtime setting only from Marshmallow; earlier versions go
        // straight to the toggle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                // Without overlay permission only the settings screen opens; the service is not
                // toggled on this path.
                getActivity().startActivityForResult(myIntent, overlayPermissionRequestCode);
            } else {
                toggleAppService();
            }
        } else {
            toggleAppService();
        }
    }

    public void toggleAppService() {
        // On Lollipop and later the toggle only opens the usage-access settings screen; the
        // resulting state is picked up by refreshServiceStatus from onResume when the user
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } else if (Utils.isServiceRunning(AppServices.class.getName(), getActivity())) {
            statusText.setText(getString(R.string.stop));
            statusText.setSelected(true);
            getActivity().stopService(new Intent(getActivity(), AppServices.class));
            editor.putBoolean("status", false);
            editor.commit();
        } else {
            statusText.setText(getString(R.string.start));
            statusText.setSelected(false);
            getActivity().startService(new Intent(getActivity(), AppServices.class));
            editor.putBoolean("status", true);
            editor.commit();
        }
    }

    private void refreshServiceStatus() {
        // The GET_USAGE_STATS app op decides here: any mode other than MODE_ALLOWED stops the
        // service and stores false, while MODE_ALLOWED starts it and stores true. checkOpNoThrow
        // returns a mode instead of throwing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) getActivity().getSystemService(getActivity().APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",
                        applicationInfo.uid, applicationInfo.packageName);
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    statusText.setText(getString(R.string.stop));
                    statusText.setSelected(true);
                    getActivity().stopService(new Intent(getActivity(), AppServices.class));
                    editor.putBoolean("status", false);
                    editor.commit();
                } else {
                    statusText.setText(getString(R.string.start));
                    statusText.setSelected(false);
                    getActivity().startService(new Intent(getActivity(), AppServices.class));
                    editor.putBoolean("status", true);
                    editor.commit();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package cannot be looked up, the label, the service and the
                // preference stay as they were.
                return;
            }
        } else if (Utils.isServiceRunning(AppServices.class.getName(), getActivity())) {
            statusText.setText(getString(R.string.start));
            statusText.setSelected(false);
        } else {
            statusText.setText(getString(R.string.stop));
            statusText.setSelected(true);
        }
    }

    private void updateCountText() {
        // Shows locked apps against the list size minus two, with a null or empty locked set shown
        // as 0. Example: 5 locked apps in a 12-entry list shows 5/10.
        if (preferences.getLockedApps(getActivity()) == null || preferences.getLockedApps(getActivity()).size() == 0) {
            countText.setText("0" + "/" + (appLocks.size() - 2));
        } else {
            int count = preferences.getLockedApps(getActivity()).size();
            countText.setText(count + "/" + (appLocks.size() - 2));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume catches changes made in the usage-access settings screen opened by
        // toggleAppService.
        refreshServiceStatus();
    }
}
