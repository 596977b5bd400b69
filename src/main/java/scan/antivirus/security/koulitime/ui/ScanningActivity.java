package scan.antivirus.security.koulitime.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import scan.antivirus.security.koulitime.antivirus.MaliciousResultAct;
import scan.antivirus.security.koulitime.antivirus.NotificationManagerServices;
import scan.antivirus.security.koulitime.antivirus.ProgressBarClass;
import scan.antivirus.security.koulitime.antivirus.ScanningAlgorithm;
import scan.antivirus.security.koulitime.antivirus.SqlManager;
import scan.antivirus.security.koulitime.model.AppDetail;
import scan.antivirus.security.koulitime.views.DonutProgress;
import scan.antivirus.security.koulitime.views.RadarScanView;

/**
 * Malware scan screen. The quick scan checks every installed app's package file; with scanSdCard
 * (full scan) the .apk files on external storage follow. ScanningActivity_ binds the views and
 * the two launch flags, then calls setupViews.
 */
public class ScanningActivity extends AppCompatActivity {

    RelativeLayout scanLayout;
    ImageView iconView;
    RadarScanView radarView;
    TextView titleView;
    TextView statusView;
    ImageView doneIcon;
    TextView percentView;
    DonutProgress progressView;

    boolean isFirstRun;
    boolean scanSdCard;

    /**
     * Starts the scan off the main thread; the title, percent and status texts and the donut show
     * its progress.
     */
    void setupViews() {
        new ScanTask(new ProgressBarClass(titleView, percentView, statusView, progressView)).execute();
    }

    /**
     * Collects the .apk files under dir, depth first; unreadable directories are skipped.
     */
    private static void findApkFiles(File dir, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                findApkFiles(child, found);
            else if (child.getName().toLowerCase().endsWith(".apk"))
                found.add(child);
        }
    }

    /**
     * Builds the scan targets as infection records (version code 0 for an installed app, 1 for a
     * file keyed by its path), scans each one's package file, stores those that match a signature
     * and drops the stored record of those that scan clean.
     */
    private class ScanTask extends AsyncTask<Void, Integer, Integer> {

        private ProgressBarClass progressBar;
        private List<AppDetail> targets = new ArrayList<>();
        private long startTime = System.currentTimeMillis();

        ScanTask(ProgressBarClass progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            radarView.start();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            PackageManager pm = getPackageManager();
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                targets.add(new AppDetail(info.applicationInfo.loadLabel(pm).toString(), info.packageName,
                        info.versionName, 0, info.applicationInfo.sourceDir, null, null));
            }
            if (scanSdCard) {
                List<File> files = new ArrayList<>();
                findApkFiles(Environment.getExternalStorageDirectory(), files);
                for (File file : files) {
                    targets.add(new AppDetail(file.getName(), file.getPath(), "", 1, file.getPath(), null, null));
                }
            }

            SqlManager sqlManager = new SqlManager(ScanningActivity.this);
            ScanningAlgorithm.init(ScanningActivity.this);
            int infections = 0;
            for (int i = 0; i < targets.size(); i++) {
                publishProgress(i);
                if (ScanningAlgorithm.scanFile(targets.get(i).getInstallDir()) > 0) {
                    sqlManager.addInfection(targets.get(i));
                    infections++;
                } else {
                    sqlManager.deleteInfection(targets.get(i).getPackageName());
                }
            }
            ScanningAlgorithm.releaseResources();

            String duration = String.valueOf((System.currentTimeMillis() - startTime) / 1000);
            sqlManager.saveLastScan(targets.size(), infections, 0, duration, DateFormat.getDateTimeInstance().format(new Date()));
            sqlManager.close();
            return infections;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int done = values[0] + 1;
            int percent = done * 100 / targets.size();
            progressBar.getFirstText().setText(done + " / " + targets.size());
            progressBar.getSecondText().setText(percent + "%");
            progressBar.getThirdText().setText(targets.get(values[0]).getTitle());
            progressBar.getDonutProgress().setProgress(percent);
        }

        @Override
        protected void onPostExecute(Integer infections) {
            radarView.stop();
            iconView.setVisibility(View.GONE);
            doneIcon.setVisibility(View.VISIBLE);
            // The home screen passes VS_FIRSTRUN as isFirstRun; a finished scan ends the first run.
            if (isFirstRun) {
                getSharedPreferences("AVFREE", Context.MODE_PRIVATE).edit().putBoolean("VS_FIRSTRUN", false).apply();
            }
            if (infections > 0 && !MaliciousResultAct.resultVisible) {
                startService(new Intent(ScanningActivity.this, NotificationManagerServices.class));
            }
            startActivity(new Intent(ScanningActivity.this, MaliciousResultAct.class));
            finish();
        }
    }
}
