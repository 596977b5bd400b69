package scan.antivirus.security.koulitime.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class ManagerConnect {

    //all launchable apps installed on device
    private  List<ApplicationInfo> installedApps = new ArrayList<>();



    public void loadLaunchableApps(final Context context, final OnManagerConnectListener listener) {


        // create a thread to scan for installed apps so that these
        // requests don't block the UI thread

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {


                // we need to tell Android to ask the Package Manager to get a list of all installed apps on this device
                PackageManager packageManager = context.getPackageManager();
                List<ApplicationInfo> appInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

                installedApps = filterLaunchableApps(context, appInfos);

                //callback to inform apps have been loaded
                if (listener != null) {
                    listener.onAppsLoaded(installedApps);
                }
            }
        });

        thread.setPriority(Thread.MIN_PRIORITY);

        thread.start();
    }

    private List<ApplicationInfo> filterLaunchableApps(Context context, List<ApplicationInfo> apps) {

        List<ApplicationInfo> launchables = new ArrayList<>();

        for (ApplicationInfo app : apps) {

            try {
                if (context.getPackageManager().getLaunchIntentForPackage(app.packageName) != null) {
                    //this app is launchable
                    launchables.add(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return launchables;
    }


    public interface OnManagerConnectListener {
        void onAppsLoaded(List<ApplicationInfo> installedApps);

    }
}
