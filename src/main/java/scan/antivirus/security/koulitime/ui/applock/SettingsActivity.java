/*
 * Settings screen for the app lock. It shows which lock type is stored under "lock", greys out the
 * lock-type row when lockTimeKey is set, and binds three switches. Two switches write their state
 * straight to preferences, and the third adds or removes this app as a device administrator
 * through AdminReceiver. The generated subclass fills the view fields from the layout and only
 * then calls setupViews, so every view field must be bound before setupViews runs. onResume reads
 * the admin status again, because the system screen that grants it runs outside this activity.
 */
package scan.antivirus.security.koulitime.ui.applock;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.service.AdminReceiver;
import scan.antivirus.security.koulitime.utils.AppLockConstants;

public class SettingsActivity extends BaseActivity {

    /**
     * Set in setupViews and later read by onResume and the admin listener, so it is null until
     * setupViews has run.
     */
    private DevicePolicyManager devicePolicyManager = null;
    private ComponentName adminComponent = null;

    /**
     * View fields are package-private so the generated subclass can assign them after inflating
     * the layout.
     */
    LinearLayout lockLayout;
    TextView lockTitleText;
    TextView lockStatusText;
    SwitchCompat appLockSwitch;
    SwitchCompat relockSwitch;
    SwitchCompat adminSwitch;

    void setupViews(){
        if (getSupportActionBar() != null){

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        adminComponent = new ComponentName(this, AdminReceiver.class);
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);

        // The subtitle shows the numeric name only for lock value 1. Any other value, including
        // the default 2 when the key is absent, shows the lock-view name.
        if (sharedPreferences.getInt("lock",2)==1){
            lockStatusText.setText(String.format(getResources().getString(R.string.lock_type_subtitle), getResources().getString(R.string.lock_type_snumeric)));
        } else {
            lockStatusText.setText(String.format(getResources().getString(R.string.lock_type_subtitle), getResources().getString(R.string.lock_type_lockview)));
        }

        updateLockTheme(sharedPreferences.getBoolean(AppLockConstants.lockTimeKey , false));

        // Defaults to true when the key was never written, so the switch starts checked.
        // appLockSwitch persists patternVisibleKey, and commit writes it synchronously on every
        // change.
        boolean isPatternVisible = sharedPreferences.getBoolean(AppLockConstants.patternVisibleKey ,true);
        appLockSwitch.setChecked(isPatternVisible);
        appLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(AppLockConstants.patternVisibleKey, isChecked);
                editor.commit();
            }
        });

        // relockSwitch persists patternVibrationKey in the same way, also defaulting to true.
        boolean isPatternVibration = sharedPreferences.getBoolean(AppLockConstants.patternVibrationKey ,true);
        relockSwitch.setChecked(isPatternVibration);
        relockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(AppLockConstants.patternVibrationKey, isChecked);
                editor.commit();
            }
        });

        // Initialize admin switch
        adminSwitch.setChecked(devicePolicyManager.isAdminActive(adminComponent));
        adminSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switched off, admin is revoked at once; switched on while admin is not active,
                // the system consent screen is launched and the switch is set from the real result
                // in onResume (which acts on neither, as the switch then matches the admin state).
                if (!isChecked) {
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                } else if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            getString(R.string.lock_admin_description));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * When lockTimeKey is true, the lock-type row is disabled and both texts use black_trans.
     * Otherwise the row is clickable, the title uses colorPrimary and the subtitle uses grey.
     */
    private void updateLockTheme(boolean lockTimeEnabled){
        if (lockTimeEnabled){
            lockLayout.setEnabled(false);
            lockTitleText.setTextColor(ContextCompat.getColor(this, R.color.black_trans));
            lockStatusText.setTextColor(ContextCompat.getColor(this, R.color.black_trans));

        } else {
            lockLayout.setEnabled(true);
            lockTitleText.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            lockStatusText.setTextColor(ContextCompat.getColor(this, R.color.grey));
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Brings the admin switch back in line with the system state after returning from the
        // add-admin screen, whether the user granted or declined.
        adminSwitch.setChecked(devicePolicyManager.isAdminActive(adminComponent));
    }
    void openLockChooser(){
        showLockChooser(this);
    }
    /**
     * These helpers let a tap on a whole row flip its switch. performClick goes through the
     * switch's own listener, so the preference is saved exactly as on a direct tap.
     */
    void toggleAppLockSwitch(){
        appLockSwitch.performClick();
    }
    void toggleRelockSwitch(){
        relockSwitch.performClick();
    }
    void toggleAdminSwitch(){
        adminSwitch.performClick();
    }

    private void showLockChooser(Context context){

        // Writes first_run false and resets lock to 2 before the dialog appears, so the stored
        // type is 2 even if the dialog is dismissed without a choice.
        editor.putBoolean("first_run",false);
        editor.putInt("lock",2);
        editor.commit();

        final CharSequence[] items =  {  getString(R.string.lock_type_snumeric), getString(R.string.lock_type_lockview) };


        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int pos)

            {
                // Matches by label text rather than by position. The numeric label opens
                // PinActivity_, and anything else opens LockViewActivity_.
                if(items[pos].equals(getString(R.string.lock_type_snumeric))){

                    PinActivity_.createIntentBuilder(context).start();

                }else{
                    LockViewActivity_.createIntentBuilder(context).start();
                }
            }


        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // After show(), the window is sized to span the screen width, with its height wrapping the
        // two items.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the activity. Every item, including home, is still passed on to
        // the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
