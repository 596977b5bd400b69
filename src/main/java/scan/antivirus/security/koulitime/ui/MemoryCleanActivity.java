/*
 * Runs a memory boost screen. Binding to CoreService starts a scan, and the service reports back
 * through the OnProcessActionListener callbacks. The scan fills the status text and a running byte
 * counter. When it finishes, it builds a list of non-system processes other than this app, with
 * cleanedMemory set to their total. The user toggles rows, which adds or subtracts each row's
 * memory. The clean button then starts the boost: it records the time, animates the icon, and runs
 * a background task that kills the checked processes and animates the freed total. A boost stamp
 * less than three minutes old makes a finished scan skip the list and show the done state.
 * processList, totalMemory and cleanedMemory are shared by the adapter callback, the service
 * callbacks and the task.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.adapter.BoostAdapter;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.model.AppProcessInfo;
import scan.antivirus.security.koulitime.model.StorageSize;
import scan.antivirus.security.koulitime.service.CoreService;
import scan.antivirus.security.koulitime.utils.PreferencesUtil;
import scan.antivirus.security.koulitime.utils.StorageUtil;
import scan.antivirus.security.koulitime.utils.Utils;
import scan.antivirus.security.koulitime.views.HoloCircularProgressBar;
import scan.antivirus.security.koulitime.views.RotateLoading;
import scan.antivirus.security.koulitime.views.textcounter.CounterView;
import scan.antivirus.security.koulitime.views.textcounter.formatters.DecimalFormatter;

public class MemoryCleanActivity extends BaseActivity implements CoreService.OnProcessActionListener {
    TextView statusText;

    RelativeLayout headerLayout;

    LinearLayout summaryLayout;

    RotateLoading loadingView;

    HoloCircularProgressBar progressView;

    RelativeLayout progressLayout;

    RelativeLayout doneLayout;

    RecyclerView listView;

    TextView unitText;

    TextView doneText;

    ImageView iconView;

    View overlayView;

    RelativeLayout resultLayout;

    CounterView counterView;

    RelativeLayout contentLayout;

    Button cleanButton;

    private CoreService coreService;
    private BoostAdapter adapter;
    /**
     * Sum of memory over the listed rows. It is passed to the boost task as its starting value.
     */
    private long totalMemory;
    /**
     * The same list instance is handed to the adapter. Changes here followed by
     * notifyDataSetChanged redraw the rows.
     */
    private List<AppProcessInfo> processList = new ArrayList<>();
    /**
     * While scanning, this is the running total of sizes reported by onBoostProgress. After the
     * scan, it is the sum over checked rows and drives the clean button.
     */
    private long cleanedMemory = 0;
    /**
     * Runs when the boost animation has ended; shows the interstitial ad.
     */
    private CompletionHandler completionHandler = new CompletionHandler() {
        @Override
        public void onComplete() {
            showInterstitialAd();
        }
    };

    /**
     * Callback run when the boost icon animation ends.
     */
    interface CompletionHandler {
        void onComplete();
    }

    void initView() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
            getSupportActionBar().setTitle(getString(R.string.memory_boost_title));
        }
        // The list area stays hidden until onBoostFinished has something to show.
        contentLayout.setVisibility(View.GONE);
        cleanedMemory = 0;
        listView.setLayoutManager(new LinearLayoutManager(this));

        // A click flips the row's checked flag, then adds or subtracts that row's memory. With
        // checked rows of 100 and 50 bytes the total is 150; unchecking the 50-byte row leaves
        // 100.
        adapter = new BoostAdapter(processList, new BoostAdapter.OnItemCheckedChangeListener() {
            @Override
            public void onItemChecked(int position) {
                AppProcessInfo processInfo = processList.get(position);
                boolean checked = processList.get(position).checked;
                processList.get(position).setChecked(!checked);
                adapter.notifyDataSetChanged();
                if (processInfo.checked) {
                    cleanedMemory += processInfo.memory;
                } else {
                    cleanedMemory -= processInfo.memory;
                }
                updateCleanButton(cleanedMemory);
            }
        });
        listView.setAdapter(adapter);

        loadingView.start();

        // BIND_AUTO_CREATE creates the service if it is not running. The scan begins only in
        // onServiceConnected.
        bindService(new Intent(this, CoreService.class), connection, BIND_AUTO_CREATE);

        // The counter does not start by itself. When started, it steps by 5 every 50 ms, so
        // reaching 100 takes 20 steps, about one second.
        counterView.setAutoFormat(false);
        counterView.setFormatter(new DecimalFormatter());
        counterView.setAutoStart(false);
        counterView.setIncrement(5f);
        counterView.setTimeInterval(50);
    }

    /**
     * A total of 0 makes the button not clickable, puts it in the selected state and gives it the
     * idle color. Any other value enables it with the active color. The label always shows the
     * formatted size.
     */
    private void updateCleanButton(long memory) {
        cleanButton.setClickable(memory != 0);
        cleanButton.setSelected(memory == 0);
        cleanButton.setTextColor(memory != 0 ? getResources().getColor(R.color.boost_button_active) : getResources().getColor(R.color.boost_button_idle));
        cleanButton.setText(String.format(getString(R.string.boost_button), Utils.formatBytes(memory)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The action bar's home arrow closes the screen instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is cast to CoreService.ProcessServiceBinder, so this connection only
            // works with that service.
            coreService = ((CoreService.ProcessServiceBinder) iBinder).getService();
            coreService.setOnActionListener(MemoryCleanActivity.this);
            coreService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            coreService.setOnActionListener(null);
            coreService = null;
        }
    };

    @Override
    public void onBoostStart(Context ctx) {
        statusText.setText(R.string.boost_starting);
        showOverlay(true);
    }

    @Override
    public void onBoostProgress(Context ctx, int progress, int total, int cleanedSize) {
        // Status shows progress against total; for example, progress 3 and total 10 are formatted
        // with the boost_progress string.
        statusText.setText(getString(R.string.boost_progress, (long) progress, (long) total));
        // Sizes add up across calls, so the counter shows the cumulative amount, not the last
        // step.
        cleanedMemory += cleanedSize;
        Utils.setSizeText(cleanedMemory, counterView, unitText);
    }

    @Override
    public void onBoostFinished(Context ctx, List<AppProcessInfo> apps) {
        showOverlay(false);
        long current = System.currentTimeMillis();
        long lastBoost = PreferencesUtil.getLong(this, "time_boost", 0);
        // The window is 3 * 60 * 1000 = 180000 ms. With a boost stamp at time t, a scan finishing
        // at t + 120000 shows the done state, while one at t + 200000 builds the list. A stamp of
        // 0 means no boost was recorded.
        if (lastBoost != 0 && (current - lastBoost) <= 3 * 60 * 1000) {
            showDoneState();
        } else {
            processList.clear();
            totalMemory = 0;
            for (AppProcessInfo app : apps) {
                // System processes and this app's own process are left out of the list and the
                // totals.
                if (app.isSystem || app.getProcessName().equals(getPackageName())) continue;
                processList.add(app);
                totalMemory += app.memory;
            }
            summaryLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            // Rows start checked: the scan's running sum also held the unlisted processes.
            cleanedMemory = totalMemory;
            updateCleanButton(cleanedMemory);
            // An empty result jumps straight to the done state and hides the result area.
            if (processList.size() > 0) {
                resultLayout.setVisibility(View.VISIBLE);
            } else {
                showDoneState();
                resultLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Swaps the progress layout for the done layout with its final icon and text. Used when there
     * is nothing to boost.
     */
    private void showDoneState() {
        progressLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.ic_boost_done);
        doneText.setVisibility(View.VISIBLE);
    }

    /**
     * Converts the byte count to a value and unit, then counts up from 0 to that value.
     */
    private void updateCounter(long freedMemory) {
        StorageSize size = StorageUtil.toStorageSize(freedMemory);
        counterView.setStartValue(0f);
        counterView.setEndValue(size.getValue());
        unitText.setText(size.getSuffix());
        counterView.start();
    }

    void close() {
        finish();
    }

    /**
     * Records the boost time before anything else. That stamp feeds the three-minute check in
     * onBoostFinished.
     */
    void startBoost() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        PreferencesUtil.putLong(this, "time_boost", System.currentTimeMillis());
        progressLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconView.setImageResource(R.drawable.ic_boost_done);
                doneText.setVisibility(View.VISIBLE);
                completionHandler.onComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // setAnimation attaches the animation to the view without starting it explicitly. Its end
        // callback swaps the icon, shows the done text and calls completionHandler.
        iconView.setAnimation(animation);
        iconView.getDrawable().clearColorFilter();
        runBoostTask();
    }

    private void runBoostTask() {
        // Takes the starting total as its parameter, publishes fractional progress between 0 and
        // 1, and returns the bytes freed.
        AsyncTask<Long, Float, Long> task = new AsyncTask<Long, Float, Long>() {
            int processCount;
            long freedMemory = 0;
            long remainingMemory;
            List<AppProcessInfo> killed = new ArrayList<>();

            @Override
            protected Long doInBackground(Long... memory) {
                // memory[0] is the totalMemory value passed to execute.
                remainingMemory = memory[0];
                processCount = processList.size();
                // Walks backwards; killed items leave the list on the UI thread, in onPostExecute.
                // Progress is (count - i) / count, so with 4 items it goes 0.25, 0.5, 0.75, 1.0.
                // An empty list publishes nothing.
                for (int i = processList.size() - 1; i >= 0; i--) {
                    if (processList.get(i).checked) {
                        freedMemory += processList.get(i).memory;
                        // Each checked process is killed through the bound service, using its
                        // process name.
                        coreService.killBackgroundProcesses(processList.get(i).processName);
                        killed.add(processList.get(i));
                    }
                    publishProgress((float) (processCount - i) / processCount);
                }
                return freedMemory;
            }

            @Override
            protected void onProgressUpdate(Float... values) {
                super.onProgressUpdate(values);
                progressView.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Long freed) {
                super.onPostExecute(freed);
                // With a total of 300 and 200 freed, 100 remains, which is the memory of the rows
                // left unchecked.
                remainingMemory -= freed;
                // Only the unchecked rows are left, so the button's total of checked rows drops to
                // 0; the counter shows what this boost freed.
                totalMemory = remainingMemory;
                cleanedMemory -= freed;
                processList.removeAll(killed);
                adapter.notifyDataSetChanged();
                updateCleanButton(cleanedMemory);
                updateCounter(freed);
            }
        };
        // totalMemory is the task's single argument, read at the moment of the click.
        task.execute(totalMemory);
    }

    private void showOverlay(boolean show) {
        if (show) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            // Starts a fade-out and immediately marks the overlay GONE.
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            overlayView.startAnimation(animation);
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the binding made in initView.
        unbindService(connection);
        super.onDestroy();
    }
}
