/*
 * Lists the public Downloads directory on a background thread and passes the array to a listener
 * on the main thread.
 */
package scan.antivirus.security.koulitime.asynctasks;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

public class ScanDownLoadFiles extends AsyncTask<Void, Integer, File[]> {

    public interface OnScanDownloadFilesListener {
        public void onFilesFound(File[] files);
    }

    private OnScanDownloadFilesListener listener;

    public ScanDownLoadFiles(OnScanDownloadFilesListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected File[] doInBackground(Void... params) {
        return scanDownloads(params);
    }

    protected File[] scanDownloads(Void... params) {
        // Only the top level is listed: subfolders appear as entries but are not entered.
        // listFiles yields null if the directory cannot be read, and that null reaches the
        // listener unchanged.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).listFiles();
    }

    @Override
    protected void onPostExecute(File[] data) {
        deliverResult(data);
    }

    protected void deliverResult(File[] data) {
        if (listener != null) {
            listener.onFilesFound(data);
        }
    }
}
