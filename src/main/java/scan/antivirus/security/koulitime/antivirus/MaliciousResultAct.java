/*
 * Shows the stored infection records as a list, lets the user remove each one, and keeps the
 * database and removal counts in step. onCreate loads the records from SqlManager and colours the
 * bars by the stored infection count. A tap either starts the system uninstaller for a package or
 * deletes a file at once; an uninstall completes later in onActivityResult, which relies on the
 * position and package saved at the tap, and onSaveInstanceState carries both across recreation.
 * When the list empties the screen sets a stored flag and finishes, and onDestroy writes the
 * removal count and closes the database.
 */
package scan.antivirus.security.koulitime.antivirus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.model.AppDetail;

public class MaliciousResultAct extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Static flag that is true from onCreate until onDestroy, so other code can tell whether this
     * screen is up.
     */
    public static boolean resultVisible = false;
    private List<AppDetail> malwareList = new ArrayList<AppDetail>();
    /**
     * List index of the entry handed to the uninstaller, -1 until a package is tapped; target
     * holds that entry's package name.
     */
    private int uninstallPosition = -1;
    private AppListAdapter adapter;
    private TextView textView;
    private String target = null;
    /**
     * Removals made by this instance; onDestroy writes it to the last-scan count and adds it to
     * the running total.
     */
    private int removedCount = 0;

    private SqlManager sqlManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.malicious_result);
        // An uninstall started before the screen was recreated still has its result to handle.
        if (savedInstanceState != null) {
            uninstallPosition = savedInstanceState.getInt("i", -1);
            target = savedInstanceState.getString("target");
        }

        sqlManager = new SqlManager(this);

        // The bar colours follow this stored count, while the banner text below follows the size
        // of the loaded list.
        int InfectedCount = sqlManager.getInfectionCount();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            if (InfectedCount == 0) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.primaryDark));
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.primary));
                }
            } else {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.accent)));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.accentDarker));
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.accent));
                }
            }

        }

        resultVisible = true;

        textView = (TextView) findViewById(R.id.textLay);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // Replaces the field's initial empty list with the stored records; every later removal is
        // made on this list.
        malwareList = sqlManager.getInfections();
        if (malwareList.size() != 0) {
            textView.setText(getString(R.string.num_found) + " " + malwareList.size());
            textView.setBackgroundColor(getResources().getColor(R.color.accent));
        } else {
            textView.setText(getString(R.string.malware_not_found));
            textView.setBackgroundColor(getResources().getColor(R.color.primary));
        }
        adapter = new AppListAdapter(getApplicationContext());
        adapter.setApps(malwareList);

        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when the uninstaller is started in onItemClick; a
        // cancelled uninstall leaves both the list and the database unchanged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Removes by the index saved at the tap, and target names the same package for the
                // database delete.
                malwareList.remove(uninstallPosition);
                adapter.notifyDataSetChanged();
                sqlManager.deleteInfection(target);
                removedCount++;
                // An empty list means nothing is left to remove, so the stat flag is stored and
                // the screen closes.
                if (adapter.getCount() == 0) {
                    finishWithStat();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that an uninstall result arriving after recreation can still find its row and
        // its package.
        outState.putInt("i", uninstallPosition);
        outState.putString("target", target);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on each destroy, recreation included; removedCount is not in the saved bundle, so
        // each instance writes only its own removals, e.g. 2 removals add 2 to the total.
        sqlManager.setLastScanDeletions(removedCount);
        sqlManager.addTotalDeletions(removedCount);
        sqlManager.close();
        resultVisible = false;
    }

    /**
     * Stores STAT as true in the AVFREE preferences before finishing; apply writes in the
     * background, so finish does not wait for the disk.
     */
    private void finishWithStat() {
        SharedPreferences sharedPreferences = getSharedPreferences("AVFREE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("STAT", true);
        editor.apply();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped record picks the removal path: version code 0 goes to the system uninstaller,
        // any other value deletes the file at its install directory.
        AppDetail app = (AppDetail) parent.getItemAtPosition(position);
        if (app.getVersionCode() == 0) {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + app.getPackageName()));
            // Asks the uninstaller to report back, so onActivityResult can receive RESULT_OK when
            // the package is gone.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, 1);
            // Setting these after the start call works because the result only arrives later, in
            // onActivityResult, which reads both.
            uninstallPosition = position;
            target = app.getPackageName();
        } else {
            try {
                File file = new File(app.getInstallDir());
                // A file still there after the delete keeps its row and its record.
                if (!file.delete() && file.exists())
                    return;
                malwareList.remove(position);
                // Only the text is refreshed; the banner colour set in onCreate stays as it was.
                showCount();
                adapter.notifyDataSetChanged();
                sqlManager.deleteInfection(app.getPackageName());
                removedCount++;
                if (adapter.getCount() == 0) {
                    finishWithStat();
                }
            } catch (Exception ex) {
                // Any exception, such as File rejecting a null install directory, is swallowed
                // after a list refresh; steps already taken are not undone.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the count text each time the screen comes back to the front, for example after
        // the uninstaller closes.
        showCount();
    }

    /**
     * Same text rule as onCreate: 3 records show the found label followed by 3, and none shows the
     * not-found text.
     */
    private void showCount() {
        if (malwareList.size() != 0) {
            textView.setText(getString(R.string.num_found) + " " + malwareList.size());
        } else {
            textView.setText(getString(R.string.malware_not_found));
        }
    }
}
