/*
 * Opens a PinLockDialog for PIN entry once the pin_dialog layout is set, passing an empty string,
 * the value 1 and the shared preference objects; back finishes the activity.
 */
package scan.antivirus.security.koulitime.ui.applock;

import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.utils.PinLockDialog;

public class PinActivity extends BaseActivity {

    void showPinDialog() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        new PinLockDialog(this, "", 1, sharedPreferences, preferences).show();

    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
