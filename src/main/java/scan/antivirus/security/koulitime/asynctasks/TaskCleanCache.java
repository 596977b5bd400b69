/*
 * Runs as an AsyncTask. onPreExecute tells the listener the clean has started, and doInBackground
 * empties each app's cache folder and reports each app done. Below Android M it then asks the
 * package manager to free space and waits for its reply. The Boolean result reaches onPostExecute,
 * or onCancelled fires instead after a cancel. Each callback checks for a null listener first.
 */
package scan.antivirus.security.koulitime.asynctasks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Clears the app caches TaskScanCache counts: every installed app's external cache folder
 * (Android/data/<package>/cache on external storage) and, below Android M, the internal caches,
 * which the package manager frees when asked for more space than the device has.
 */
public class TaskCleanCache extends AsyncTask<Void, Integer, Boolean> {

    private Context context;
    private OnActionListener listener;

    public TaskCleanCache(Context context, OnActionListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if(listener != null){
            listener.onStart(context);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data");
        // Starts true and is ANDed with each deletion, so one failed folder makes the result false
        // while the loop still goes on to the other apps.
        boolean cleaned = true;
        // isCancelled is checked before each app, so a cancel stops the loop between folders;
        // AsyncTask then calls onCancelled rather than onPostExecute.
        for(int i = 0; i < apps.size() && !isCancelled(); i++){
            cleaned &= deleteContents(new File(new File(dataDir, apps.get(i).packageName), "cache"));
            // Sends done and total, for example 3 and 40 after the third of 40 apps, which
            // onProgressUpdate passes on as values[0] and values[1].
            publishProgress(i + 1, apps.size());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // A count of one lets the background thread block until the observer's
            // onRemoveCompleted runs.
            final CountDownLatch latch = new CountDownLatch(1);
            try {
                // freeStorageAndNotify is hidden, so it is looked up by reflection like getPackageSizeInfo.
                context.getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class)
                        .invoke(context.getPackageManager(), Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                            @Override
                            public void onRemoveCompleted(String packageName, boolean succeeded) {
                                latch.countDown();
                            }
                        });
                // Waits without a timeout, so the task finishes only after the observer replies.
                latch.await();
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InterruptedException e) {
                e.printStackTrace();
                // A failed lookup, call or wait makes the whole result false, even if every folder
                // was emptied.
                cleaned = false;
            }
        }
        return cleaned;
    }

    /**
     * Deletes everything inside dir but keeps dir itself; true when all of it went.
     */
    private boolean deleteContents(File dir){
        boolean deleted = true;
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which counts as success, as for
        // an app with no external cache folder.
        if(files != null){
            for(File file : files){
                // The folder's contents go first, because File.delete fails on a directory that is
                // not empty.
                if(file.isDirectory()) deleted &= deleteContents(file);
                deleted &= file.delete();
            }
        }
        return deleted;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if(listener != null){
            listener.onProgress(context, values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(listener != null){
            listener.onFinished(context, result);
        }
    }

    @Override
    protected void onCancelled() {
        if(listener != null){
            listener.onCancel(context);
        }
    }
}
