/*
 * Lists installed launchable apps as either user apps or system apps, chosen by listMode, and lets
 * the user uninstall user apps. setupList starts the spinner, attaches an AppManagerAdapter for
 * the chosen list and calls loadInstalledApps. That method asks ManagerConnect for the apps and,
 * 100 ms after the callback, sorts them into userApps and systemApps on the main thread. An
 * uninstall records the row position and launches the system uninstall screen with request code 1.
 * onActivityResult removes that row when the result is RESULT_OK.
 */
package scan.antivirus.security.koulitime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.adapter.AppManagerAdapter;
import scan.antivirus.security.koulitime.base.BaseFragment;
import scan.antivirus.security.koulitime.utils.ManagerConnect;
import scan.antivirus.security.koulitime.utils.Utils;
import scan.antivirus.security.koulitime.views.RotateLoading;

public class SoftwareManageFragment extends BaseFragment {

    RotateLoading loadingView;
    View loadingOverlay;

    /**
     * 0 selects the user-app list with uninstall buttons; any other value selects the system list,
     * whose adapter gets no uninstall callback.
     */
    int listMode;

    RecyclerView softwareRecyclerView;

    private AppManagerAdapter userAppAdapter;
    private AppManagerAdapter systemAppAdapter;
    private List<ApplicationInfo> userApps = new ArrayList<>();
    private List<ApplicationInfo> systemApps = new ArrayList<>();
    /**
     * Row index of the last uninstall request, read back in onActivityResult; it starts at 0.
     */
    private int pendingUninstallPosition;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    void setupList() {
        loadingView.start();
        softwareRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (listMode == 0) {
            userAppAdapter = new AppManagerAdapter(getActivity(), listMode, userApps,
                    new AppManagerAdapter.OnClickUnInstall() {
                        @Override
                        public void onUninstallClick(int position) {
                            pendingUninstallPosition = position;
                            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                            intent.setData(Uri.parse("package:" + userApps.get(position).packageName));
                            // EXTRA_RETURN_RESULT asks the uninstaller to report an outcome, so
                            // RESULT_OK means the package was removed.
                            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                            startActivityForResult(intent, 1);
                        }
                    });
            softwareRecyclerView.setAdapter(userAppAdapter);
        } else {
            systemAppAdapter = new AppManagerAdapter(getActivity(), listMode, systemApps, null);
            softwareRecyclerView.setAdapter(systemAppAdapter);
        }
        loadInstalledApps();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The range check guards against a list that changed between the request and the
            // result.
            if (pendingUninstallPosition >= 0 && pendingUninstallPosition < userApps.size()) {
                userApps.remove(pendingUninstallPosition);
                userAppAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadInstalledApps() {
        showLoading(true);
        new ManagerConnect().loadLaunchableApps(getActivity(), new ManagerConnect.OnManagerConnectListener() {
            @Override
            public void onAppsLoaded(final List<ApplicationInfo> apps) {
                // Posting to a handler on the main looper runs the list update on the UI thread,
                // whatever thread delivered the callback.
                Runnable loadApps = new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                        // An empty result, or a detached fragment, hides the loader and leaves the
                        // lists as they are.
                        if (apps.size() != 0 && getActivity() != null) {
                            for (ApplicationInfo info : apps) {
                                // This app's own package always goes to the system list, so it is
                                // never offered for uninstall.
                                if (!info.packageName.equals(getActivity().getPackageName())) {
                                    if (Utils.isUserApp(info))
                                        userApps.add(info);
                                    else
                                        systemApps.add(info);
                                } else {
                                    systemApps.add(info);
                                }
                            }
                            // Both lists are filled in either mode, but only the adapter created
                            // for the current mode is notified.
                            if (listMode == 0)
                                userAppAdapter.notifyDataSetChanged();
                            else
                                systemAppAdapter.notifyDataSetChanged();
                        }
                    }
                };
                mainHandler.postDelayed(loadApps, 100);
            }
        });
    }

    private void showLoading(boolean show) {
        if (show) {
            loadingOverlay.setVisibility(View.VISIBLE);
        } else {
            // The fade-out is skipped once the fragment is detached; the overlay is hidden either
            // way.
            if (getActivity() != null) {
                loadingOverlay.startAnimation(
                        AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }
            loadingOverlay.setVisibility(View.GONE);
        }
    }
}
