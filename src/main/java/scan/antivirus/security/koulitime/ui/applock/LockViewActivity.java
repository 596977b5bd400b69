/*
 * Shows a pattern pad that does one of two things: it checks a drawn pattern against the stored
 * one, or, before a confirmed pattern exists, sends a new pattern on to the confirm screen.
 * LockViewActivity_ fills lockView and messageView from the layout and only then calls
 * initPatternLock, so both fields are null before that call. The "first_run" flag picks the mode,
 * and LockViewConfirmdActivity sets it to true after a matching confirmation. Stealth mode and
 * vibration come from preferences that are read once, at setup.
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

public class LockViewActivity extends BaseActivity {

    MaterialLockView lockView;
    TextView messageView;
    /**
     * Counts failed entries for this activity instance. Patterns that are too short and patterns
     * that do not match both add to it, and it wraps back to zero at three.
     */
    private int wrongAttempts;

    void initPatternLock() {

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        messageView.setText(getString(R.string.enter_new_pattern));
        // firstRun and savedPattern are captured once here and then read inside the listener, so a
        // pattern saved while this screen is open is not seen. The default of false treats a
        // missing flag as setup mode.
        final boolean firstRun = sharedPreferences.getBoolean("first_run", false);
        final String savedPattern = preferences.getPassword(this);
        boolean patternVisible = sharedPreferences.getBoolean(AppLockConstants.patternVisibleKey, true);
        boolean patternVibration = sharedPreferences.getBoolean(AppLockConstants.patternVibrationKey, true);
        // Stealth mode is the inverse of the visibility setting, so the default of true keeps the
        // drawn path visible.
        lockView.setInStealthMode(!patternVisible);
        lockView.setTactileFeedbackEnabled(patternVibration);
        lockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {

            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                // Patterns with fewer than 4 characters in SimplePattern go to the else branch
                // below. They are never compared and never reach the confirm screen.
                if (SimplePattern.length() >= 4) {
                    if (firstRun) {
                        // The comparison uses String.equals, so only an exact match with the
                        // stored string passes.
                        if (savedPattern.equals(SimplePattern)) {
                            lockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                            MainAppLockActivity_.createIntentBuilder(LockViewActivity.this).start();
                            finish();
                        } else {
                            wrongAttempts++;
                            // Resetting to zero on the third miss makes the interstitial show on
                            // every third failure. For example, two mismatches and then one short
                            // pattern make 3, show it, and start again from 0.
                            if (wrongAttempts == 3) {
                                wrongAttempts = 0;
                                interstitialHelper.showAd();
                            }
                            findViewById(R.id.ll_decoy_lock).startAnimation(animation);
                            lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            Utils.setColoredText(LockViewActivity.this, messageView, getString(R.string.wrong_pattern));
                        }
                    } else {
                        // first pattern entered, ask for it again to confirm
                        lockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        // The new pattern travels to the confirm screen through the builder's
                        // "patternLock" extra. This activity then finishes, so it does not stay
                        // under the confirm screen.
                        LockViewConfirmdActivity_.createIntentBuilder(LockViewActivity.this).withPattern(SimplePattern).start();
                        finish();
                    }
                } else {
                    wrongAttempts++;
                    if (wrongAttempts == 3) {
                        wrongAttempts = 0;
                        interstitialHelper.showAd();
                    }
                    lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    findViewById(R.id.ll_decoy_lock).startAnimation(animation);

                    Utils.setColoredText(LockViewActivity.this, messageView, getString(R.string.atleast_4_dots));
                }
                // The listener's own onPatternDetected runs after the handling above, with the
                // same arguments.
                super.onPatternDetected(pattern, SimplePattern);
            }

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
