/*
 * Walks the external storage tree in the background. It collects files whose names end in ".apk"
 * and, separately, any file of 10240000 bytes or more. Both lists go to the listener on the main
 * thread.
 */
package scan.antivirus.security.koulitime.asynctasks;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanApkFiles extends AsyncTask<Void, Integer, List<File>> {

    public interface OnScanApkFilesListener {
        public void onScanFinished(List<File> files, List<File> largeFiles);
    }

    /**
     * Both lists are fields filled during the walk; only apkFiles is the task result, and
     * largeFiles is passed beside it in deliverResult.
     */
    private List<File> apkFiles = new ArrayList<>();
    private List<File> largeFiles = new ArrayList<>();
    private OnScanApkFilesListener listener;

    public ScanApkFiles(OnScanApkFilesListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected List<File> doInBackground(Void... params) {
        return scanStorage(params);
    }

    protected List<File> scanStorage(Void... params) {
        scanDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        return apkFiles;
    }

    public void scanDirectory(File root)
    {
        File[] fileList = root.listFiles();
        // listFiles returns null for unreadable paths, and those are skipped.
        if( fileList != null )
        {
            for( File file : fileList )
            {
                if( file.isDirectory())
                    scanDirectory( file);
                else
                {
                    // The suffix check is case-sensitive, so "app.APK" is missed. A file can land
                    // in both lists.
                    if( file.getName().endsWith(".apk"))  apkFiles.add(file);
                    // 10240000 bytes is about 9.77 MiB (10240000 / 1048576 ≈ 9.77).
                    if(file.length() >= 10240000) largeFiles.add(file);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(List<File> data) {
        deliverResult(data);
    }

    protected void deliverResult(List<File> data) {
        if (listener != null) {
            listener.onScanFinished(data, largeFiles);
        }
    }
}
