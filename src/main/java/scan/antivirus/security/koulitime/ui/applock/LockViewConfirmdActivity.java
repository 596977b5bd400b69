/*
 * Asks for the pattern a second time and compares it with the one passed in from LockViewActivity.
 * On a match it stores the pattern, writes "first_run" = true and "lock" = 2, and builds an intent
 * for MainAppLockActivity_. On a mismatch it shows the error and builds an intent for
 * LockViewActivity_ so setup starts over. Either way this screen finishes after a single attempt.
 */
package scan.antivirus.security.koulitime.ui.applock;

import android.os.Build;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.base.BaseActivity;
import scan.antivirus.security.koulitime.utils.AppLockConstants;
import scan.antivirus.security.koulitime.utils.Utils;
import scan.antivirus.security.koulitime.views.MaterialLockView;

public class LockViewConfirmdActivity extends BaseActivity {

    /**
     * Set by LockViewConfirmdActivity_ from the "patternLock" extra, and null if that extra never
     * arrived.
     */
    protected String pattern;
    MaterialLockView lockView;
    TextView messageView;

    private int wrongAttempts;

    void initPatternLock() {

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        messageView.setText(getString(R.string.confirm_pattern));

        // Reads the same keys and defaults as the setup screen, so visibility and vibration behave
        // the same on both steps.
        final boolean patternVisible = sharedPreferences.getBoolean(AppLockConstants.patternVisibleKey, true);
        boolean patternVibration = sharedPreferences.getBoolean(AppLockConstants.patternVibrationKey, true);

        lockView.setInStealthMode(!patternVisible);
        lockView.setTactileFeedbackEnabled(patternVibration);

        lockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {

                // equals is called on the drawn string, so a null pattern field just fails to
                // match and does not throw. The field is read when the pattern is detected, so a
                // value reloaded by setIntent is used.
                if (SimplePattern.equals(LockViewConfirmdActivity.this.pattern)) {
                    interstitialHelper.showAd();
                    MainAppLockActivity_.createIntentBuilder(LockViewConfirmdActivity.this).start();
                    // "first_run" = true is the value LockViewActivity reads to switch into verify
                    // mode the next time it opens. commit writes synchronously, so both flags are
                    // stored before savePassword runs.
                    editor.putBoolean("first_run", true);
                    editor.putInt("lock", 2);
                    editor.commit();
                    preferences.savePassword(LockViewConfirmdActivity.this, SimplePattern);
                    lockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);


                } else {
                    wrongAttempts++;
                    if (wrongAttempts == 3) {
                        wrongAttempts = 0;
                        interstitialHelper.showAd();
                    }
                    findViewById(R.id.ll_decoy_lock).startAnimation(animation);
                    Utils.setColoredText(LockViewConfirmdActivity.this, messageView, getString(R.string.wrong_pattern));
                    lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    // patterns differ: start over with a new pattern
                    LockViewActivity_.createIntentBuilder(LockViewConfirmdActivity.this).start();


                }
                // Runs after both branches, so each confirm screen handles exactly one drawn
                // pattern.
                finish();
                super.onPatternDetected(pattern, SimplePattern);
            }

        });

    }

    /**
     * Back is ignored here, so drawing a pattern is the only way to leave this screen.
     */
    @Override
    public void onBackPressed() {
        //Do Nothing
    }
}
