/*
 * Measures how much cache each installed app holds and reports the apps worth cleaning to a
 * listener. The constructor finds the package-size query by reflection. doInBackground sends one
 * asynchronous query per app and then blocks on a latch until every callback has counted it down.
 * Each callback updates the shared scanned count and result list under one lock, publishes
 * progress and passes the stats to collectCacheSize, which keeps only sizeable caches of other
 * apps. Progress and the final list reach the listener on the main thread through onProgressUpdate
 * and onPostExecute.
 */
package scan.antivirus.security.koulitime.asynctasks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import scan.antivirus.security.koulitime.model.AppsListItem;

public class TaskScanCache extends AsyncTask<Void, Integer, List<AppsListItem>> {

    /**
     * Number of callbacks completed so far; it is incremented only while the results lock is held,
     * so concurrent callbacks cannot lose a count.
     */
    private int scannedCount = 0;
    private Method sizeInfoMethod;
    private Context context;
    /**
     * May be null; all three listener calls check it first.
     */
    private OnActionListener listener;

    public TaskScanCache(Context context, OnActionListener listener){
        this.context = context;
        this.listener = listener;
        try {
            // getPackageSizeInfo is looked up by reflection; if it is absent the field stays null
            // and doInBackground reports the scan as failed.
            sizeInfoMethod = context.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPreExecute() {
        if(listener != null){
            listener.onStart(context);
        }
    }

    @Override
    protected List<AppsListItem> doInBackground(Void... voids) {
        // Without the reflected method no query can be made, so the listener receives null.
        if (sizeInfoMethod == null) return null;
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        // Progress values are (scanned, total); this first report shows 0 of total before any
        // query has answered.
        publishProgress(0, apps.size());
        // One count per app, so await returns once every app's callback has run; with no apps the
        // count is 0, await returns at once and an empty list comes back.
        final CountDownLatch latch = new CountDownLatch(apps.size());
        final List<AppsListItem> results = new ArrayList<AppsListItem>();
        try {
            for(final ApplicationInfo info : apps){
                // The query answers through the stub rather than by return value, possibly on
                // another thread, which is why the list and count are guarded below.
                sizeInfoMethod.invoke(context.getPackageManager(), info.packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                        // Progress is published inside the lock, so counts go out in increasing
                        // order and two callbacks never add to the list at the same time.
                        synchronized (results){
                            publishProgress(++scannedCount, apps.size());
                            collectCacheSize(results, pStats, succeeded);
                        }
                        synchronized (latch){
                            latch.countDown();
                        }
                    }
                });
            }

            // Blocks the background thread until all callbacks have counted down; a failed query
            // or an interrupt ends the scan as failed (null), not with what has been collected.
            latch.await();
        } catch (InvocationTargetException | InterruptedException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        // Returns a copy, taken after the latch confirms that every callback has finished adding.
        return new ArrayList<>(results);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    @Override
    protected void onPostExecute(List<AppsListItem> items) {
        // AsyncTask does not call this for a cancelled task, so cancellation leaves the listener
        // without a result.
        reportResult(items);
    }

    protected void reportProgress(Integer... values){
        if(listener!= null){
            // Every publishProgress call here passes exactly two values: the scanned count, then
            // the total.
            listener.onProgress(context, values[0], values[1]);
        }
    }

    protected void reportResult(List<AppsListItem> list){
        if(listener != null){
            listener.onResult(context, list);
        }
    }


    /**
     * Adds a list item when the app's cache is large enough; the caller already holds the results
     * lock. Returns the bytes counted, or 0 when the stat failed or found nothing.
     */
    private long collectCacheSize(List<AppsListItem> results, PackageStats pStats, boolean succeeded){
        long size = 0;
        // A failed stat can come without stats at all (null from Android O on), so nothing is read.
        if (!succeeded) return size;
        // Internal cache is counted only below API 23 (M); from M on, only the external cache is
        // added. Example: with 8000 bytes internal and 6000 external, API 21 totals 14000 but API
        // 26 counts 6000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            size += pStats.cacheSize;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            size += pStats.externalCacheSize;
        }

        if(succeeded && size > 0){
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(pStats.packageName, PackageManager.GET_META_DATA);
                // 3 << 12 is 12288 bytes, so caches of 12288 bytes or less are left out, as is
                // this app's own package; the 14000-byte total above would be listed.
                if(size > ( 3 << 12) && !(context.getPackageName().equals(pStats.packageName))){
                    results.add(new AppsListItem(size, pStats.packageName, pm.getApplicationLabel(appInfo).toString(), pm.getApplicationIcon(pStats.packageName)));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            size = 0;
        }
        return size;
    }
}
