package scan.antivirus.security.koulitime.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.model.AppProcessInfo;

/**
 * Lists the running app processes for the memory boost and kills the ones asked for. Started by
 * SplashActivity and bound by MemoryCleanActivity, which hears the scan through
 * OnProcessActionListener.
 */
public class CoreService extends Service {

    private final ProcessServiceBinder binder = new ProcessServiceBinder();
    private OnProcessActionListener listener;
    private ActivityManager activityManager;

    /**
     * Told on the main thread when a scan starts, after each process (counting from 1 to total,
     * with that process's memory in bytes) and when it ends with every process found.
     */
    public interface OnProcessActionListener {
        void onBoostStart(Context ctx);

        void onBoostProgress(Context ctx, int progress, int total, int cleanedSize);

        void onBoostFinished(Context ctx, List<AppProcessInfo> apps);
    }

    public class ProcessServiceBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnActionListener(OnProcessActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the running processes off the main thread: app name, icon and system flag from the
     * package, memory as the total PSS.
     */
    public void startScan() {
        new AsyncTask<Void, Integer, List<AppProcessInfo>>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) listener.onBoostStart(CoreService.this);
            }

            @Override
            protected List<AppProcessInfo> doInBackground(Void... params) {
                PackageManager packageManager = getPackageManager();
                List<AppProcessInfo> apps = new ArrayList<>();
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                // The list is null when no process runs.
                if (processes == null) return apps;
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    AppProcessInfo app = new AppProcessInfo();
                    app.processName = process.processName;
                    try {
                        ApplicationInfo info = packageManager.getApplicationInfo(toPackageName(process.processName), 0);
                        app.appName = info.loadLabel(packageManager).toString();
                        app.icon = info.loadIcon(packageManager);
                        app.isSystem = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    } catch (PackageManager.NameNotFoundException e) {
                        // A process of no installed package is a system one.
                        app.appName = process.processName;
                        app.icon = packageManager.getDefaultActivityIcon();
                        app.isSystem = true;
                    }
                    // Total PSS comes in kB.
                    app.memory = activityManager.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPss() * 1024L;
                    apps.add(app);
                    publishProgress(apps.size(), processes.size(), (int) app.memory);
                }
                return apps;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (listener != null) listener.onBoostProgress(CoreService.this, values[0], values[1], values[2]);
            }

            @Override
            protected void onPostExecute(List<AppProcessInfo> apps) {
                if (listener != null) listener.onBoostFinished(CoreService.this, apps);
            }
        }.execute();
    }

    /**
     * Kills the background processes of the package the named process belongs to.
     */
    public void killBackgroundProcesses(String processName) {
        activityManager.killBackgroundProcesses(toPackageName(processName));
    }

    /**
     * A process named like "com.app:remote" belongs to the package before the colon.
     */
    private static String toPackageName(String processName) {
        return processName.split(":")[0];
    }
}
