/*
 * Settings screen with one switch that mirrors the quickAccessKey preference and starts or stops
 * MainAppService to match. setupViews runs once the switch field is bound; it restores the saved
 * state before attaching the listener, and clickSwitch lets another view toggle the switch by
 * simulating a click.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.widget.CompoundButton;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.service.MainAppService;
import scan.antivirus.security.koulitime.utils.AppLockConstants;

public class SettingsAppActivity extends BaseActivity {
    SwitchCompat lockSwitch;

    void setupViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.settings_title));
        }

        boolean check = sharedPreferences.getBoolean(AppLockConstants.quickAccessKey, true);
        // The state is restored before the listener is attached, so this does not rewrite the
        // preference or start the service; the default true shows the switch on for a fresh
        // install.
        lockSwitch.setChecked(check);

        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                editor.putBoolean(AppLockConstants.quickAccessKey, isChecked);
                // commit writes synchronously, so the value is stored before the service is
                // started or stopped.
                editor.commit();
                if (isChecked) {
                    startService(new Intent(SettingsAppActivity.this, MainAppService.class));
                } else {
                    stopService(new Intent(SettingsAppActivity.this, MainAppService.class));
                }
            }
        });
    }

    void clickSwitch() {
        // A simulated click flips the switch and fires the listener, so the preference and service
        // follow just as for a direct tap.
        lockSwitch.performClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button closes the screen; the item still goes to the parent handler
                // afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
