/*
 * Shows the stored list of blocked numbers and keeps it in step with storage. initViews runs after
 * the subclass binds callBlockList. It registers with the bus, loads the numbers into a list
 * shared with the adapter and sets up the RecyclerView; tapping an item removes that number from
 * storage and from the list. The add button opens AddCallBlockActivity_, whose posted
 * AddCallBlockEvent makes addBlockCall reload everything from storage, and the bus registration
 * made in initViews is undone in onDestroy.
 */
package scan.antivirus.security.koulitime.ui;

import android.Manifest;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.adapter.CallFilterAdapter;
import scan.antivirus.security.koulitime.eventbus.AddCallBlockEvent;
import scan.antivirus.security.koulitime.eventbus.BusProvider;
import scan.antivirus.security.koulitime.utils.PermissionUtil;
import scan.antivirus.security.koulitime.utils.PreferenceCallFilter;

public class CallBlockActivity extends AppCompatActivity
{

    protected RecyclerView callBlockList;

    private List<String> blockedNumbers = new ArrayList<>();
    private PreferenceCallFilter callFilter;
    private CallFilterAdapter adapter;
    private boolean phoneStateAsked;

    void initViews()
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.block_add_calls_header));
        }
        BusProvider.getBus().register(this);
        callFilter = new PreferenceCallFilter();
        // The list is filled from the stored numbers; the adapter shares this same list object, so
        // changes to it show after adapter.notifyDataSetChanged().
        blockedNumbers.addAll(callFilter.getLockedCalls(this));
        adapter = new CallFilterAdapter(blockedNumbers, new
                CallFilterAdapter.OnClickItemListener()
                {
                    @Override
                    public void onItemClick(int position)
                    {
                        // Storage is updated with the number read before it leaves the list, since
                        // remove(position) shifts later items; for example removing position 1 of
                        // [a, b, c] deletes b and leaves [a, c].
                        callFilter.removeLockedCall(CallBlockActivity.this, blockedNumbers.get(position));
                        blockedNumbers.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                });
        callBlockList.setLayoutManager(new LinearLayoutManager(this));
        callBlockList.setAdapter(adapter);
    }

    void openAddBlockActivity()
    {
        // Starts the subclass, not AddCallBlockActivity itself, so its views and toolbar are
        // wired.
        AddCallBlockActivity_.intentBuilder(this).start();
    }

    @Subscribe
    public void addBlockCall(AddCallBlockEvent event)
    {
        // Clearing and refilling, rather than assigning a new list, keeps the object the adapter
        // holds, so notifyDataSetChanged shows the reloaded numbers.
        blockedNumbers.clear();
        blockedNumbers.addAll(callFilter.getLockedCalls(this));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Request code 1338 is only passed along; no result handler is shown in this class.
            // Asked once per screen: the request itself pauses and resumes this activity.
            if (!phoneStateAsked && !PermissionUtil.hasPermission(this, Manifest.permission.READ_PHONE_STATE))
            {
                phoneStateAsked = true;
                requestPermissions(PermissionUtil.phoneStatePermissions, 1338);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onContextItemSelected(item);
    }
}
