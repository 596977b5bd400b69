/*
 * Loads the launchable apps on a background thread and hands them to a listener as one list. The
 * list starts with a header entry, then the user apps sorted by name, then a second header and the
 * system apps sorted by name. A progress bar is shown before the work starts and hidden when the
 * result is delivered on the UI thread.
 */
package scan.antivirus.security.koulitime.asynctasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import scan.antivirus.security.koulitime.antivirus.R;
import scan.antivirus.security.koulitime.model.AppInfo;
import scan.antivirus.security.koulitime.model.AppLock;

public class ManagerAsyncTask extends AsyncTask<Void, Integer, List<AppLock>> {

    /**
     * Receives the finished list on the main thread.
     */
    public interface OnManagerAppListener {
        public void onAppsLoaded(List<AppLock> apps);
    }

    private Context context;
    private ProgressBar progressBar;
    private OnManagerAppListener listener;

    public ManagerAsyncTask(Context context, ProgressBar progressBar, OnManagerAppListener listener) {
        this.context = context;
        this.progressBar = progressBar;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<AppLock> doInBackground(Void... params) {
        // Only forwards through loadAppLocks to buildAppLocks; the params are not used.
        return loadAppLocks(params);
    }

    protected List<AppLock> loadAppLocks(Void... params) {
        return buildAppLocks(context);
    }

    @Override
    protected void onPostExecute(List<AppLock> data) {
        deliverResult(data);
    }

    protected void deliverResult(List<AppLock> data) {
        // Hides the progress bar and passes the list on; a null listener is allowed and simply
        // skips the callback.
        super.onPostExecute(data);

        progressBar.setVisibility(View.GONE);
        if (listener != null) {
            listener.onAppsLoaded(data);
        }
    }

    /**
     * Splits launcher activities by the system flag on their application and leaves out this app's
     * own package. Each ResolveInfo becomes one entry, so a package with two launcher activities
     * appears twice. The activities are queried twice, once per group. Header entries carry only
     * text and no AppInfo.
     */
    private List<AppLock> buildAppLocks(Context context) {
        List<AppLock> apps = new ArrayList<>();
        List<AppLock> userApps = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        AppLock appLock;

        appLock = new AppLock();
        appLock.setHeader(context.getString(R.string.header_user_apps));
        apps.add(appLock);

        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo app : list) {
            try {
                // A package that is gone by the time of this lookup throws NameNotFoundException
                // and is skipped.
                ApplicationInfo ai = pm.getApplicationInfo(app.activityInfo.packageName, 0);
                // A clear FLAG_SYSTEM bit puts the app in the user group; the same test with the
                // bit set fills the system group below.
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !app.activityInfo.packageName.equals(context.getPackageName())) {
                    AppInfo appinfo = new AppInfo();
                    appinfo.setName(app.loadLabel(pm).toString());
                    appinfo.setPackageName(app.activityInfo.packageName);
                    appinfo.setIcon(app.activityInfo.loadIcon(pm));

                    appLock = new AppLock();
                    appLock.setAppInfo(appinfo);
                    userApps.add(appLock);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Sorts case-insensitively by label, so "camera" and "Calendar" sort Calendar first. It is
        // used only on the group lists, which have no headers, because header entries have no
        // AppInfo to compare.
        Comparator<AppLock> byName = new Comparator<AppLock>() {
            @Override
            public int compare(AppLock o1, AppLock o2) {
                return  o1.getAppInfo().getName()
                        .compareToIgnoreCase(o2.getAppInfo().getName());
            }
        };
        // Each group is sorted before it is appended, so its header stays above it.
        Collections.sort(userApps, byName);
        apps.addAll(userApps);

        appLock = new AppLock();
        appLock.setHeader(context.getString(R.string.header_system_apps));
        apps.add(appLock);
        List<AppLock> systemApps = new ArrayList<>();

        for (ResolveInfo app : pm.queryIntentActivities(intent, 0)) {
            try {
                ApplicationInfo ai = pm.getApplicationInfo(app.activityInfo.packageName, 0);
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !app.activityInfo.packageName.equals(context.getPackageName())) {
                    AppInfo appinfo = new AppInfo();
                    appinfo.setName(app.loadLabel(pm).toString());
                    appinfo.setPackageName(app.activityInfo.packageName);
                    appinfo.setIcon(app.activityInfo.loadIcon(pm));

                    appLock = new AppLock();
                    appLock.setAppInfo(appinfo);
                    systemApps.add(appLock);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(systemApps, byName);
        apps.addAll(systemApps);

        return apps;
    }
}
