/*
 * Lets the user enter a phone number to block and saves it through PreferenceCallFilter. The
 * AddCallBlockActivity_ subclass binds callNumberInput and then calls initToolbar, which also
 * creates callFilter, so submitBlockedNumber works only after that wiring. A non-empty entry is
 * stored, an AddCallBlockEvent is posted on the shared bus for screens that reload their list, and
 * the activity closes; an empty entry only shows a toast.
 */
package scan.antivirus.security.koulitime.ui;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.eventbus.AddCallBlockEvent;
import scan.antivirus.security.koulitime.eventbus.BusProvider;
import scan.antivirus.security.koulitime.utils.PreferenceCallFilter;

public class AddCallBlockActivity extends AppCompatActivity
{

    protected EditText callNumberInput;

    private PreferenceCallFilter callFilter;

    void initToolbar()
    {
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.block_call_add_title));
        }
        callFilter = new PreferenceCallFilter();
    }

    /**
     * Only a literally empty string is rejected, so input of just spaces is stored as typed.
     * Saving comes before the post so a subscriber that rereads storage already sees the new
     * number.
     */
    void submitBlockedNumber()
    {
        if (callNumberInput.getText().toString().equals("")) Toast.makeText
        (this, getString(R.string.msg_contact_input_null), Toast.LENGTH_SHORT).show();
        else
        {
            callFilter.addLockedCall(this, callNumberInput.getText().toString());
            BusProvider.getBus().post(new AddCallBlockEvent());
            finish();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        BusProvider.getBus().register(this);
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
