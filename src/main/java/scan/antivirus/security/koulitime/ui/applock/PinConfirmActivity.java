/*
 * Shows a PinLockDialog seeded with the pattern field, which PinConfirmActivity_ fills from the
 * "patternLock" extra, and the value 0 instead of the 1 that PinActivity passes.
 */
package scan.antivirus.security.koulitime.ui.applock;

import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.utils.PinLockDialog;

public class PinConfirmActivity extends BaseActivity {

    protected String pattern;

    void showPinDialog() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        new PinLockDialog(this, pattern, 0, sharedPreferences, preferences).show();

    }

}
