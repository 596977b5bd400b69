/*
 * Shows a full-screen four-digit PIN pad as a dialog over a host Activity. Digit taps append to
 * enteredPin and raise digitCount, and updateDots redraws the four dots. At the fourth digit it
 * posts a check 250 ms later. In mode 1 the entry is compared with the saved PIN, or handed to the
 * confirm screen when first_run is unset. In mode 0 it is compared with firstPin, and on a match
 * the PIN and the first_run and lock flags are stored. When the "lock" preference is 3, the
 * expected PIN is the current time as HHmm. Each check ends by clearing the entry and the dots.
 */
package scan.antivirus.security.koulitime.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.ads.AdMobInterstitialHelper;
import scan.antivirus.security.koulitime.ui.applock.MainAppLockActivity_;
import scan.antivirus.security.koulitime.ui.applock.PinActivity_;
import scan.antivirus.security.koulitime.ui.applock.PinConfirmActivity_;

public class PinLockDialog extends Dialog implements android.view.View.OnClickListener {

    private ImageView dot1, dot2, dot3, dot4;
    /**
     * Expected PIN in mode 0. It is replaced by the time-based PIN when lockState is 3.
     */
    private String firstPin;
    /**
     * Digits typed so far. It is replaced with a new builder after every four-digit check.
     */
    private StringBuilder enteredPin;
    private Context context;
    /**
     * Kept equal to enteredPin's length by the digit and delete handlers. It selects which dots
     * are drawn full.
     */
    private int digitCount = 0;
    private TextView statusText;
    /**
     * 0 means confirming a newly chosen PIN, and any other value is treated like 1, checking the
     * saved PIN.
     */
    private int mode;
    private Animation shakeAnimation;
    /**
     * Counts wrong entries within this dialog. On the third it resets to 0 and creates an
     * AdMobInterstitialHelper.
     */
    private int failedAttempts;
    private SharedPreference preferenceStore;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    /**
     * Read once in the constructor. False, including when the key is missing, sends a mode-1 entry
     * to PinConfirmActivity_ instead of checking it.
     */
    private boolean firstRun;
    /**
     * Value of the "lock" preference, read once. 3 switches both modes to the time-based PIN, and
     * a successful mode-0 confirm stores 1.
     */
    private int lockState;
    /**
     * Saved PIN read once at construction. It is "" when none is saved, so in mode 1 no four-digit
     * entry matches it unless the time-based PIN replaces it.
     */
    private String storedPin;

    /**
     * PrivateResource is suppressed because the dialog theme comes from the support design
     * library's R class.
     */
    @SuppressLint("PrivateResource")
    public PinLockDialog(Context context, String firstPin, int mode, SharedPreferences prefs, SharedPreference preferenceStore) {
        super(context, android.support.design.R.style.Theme_AppCompat_DialogWhenLarge);
        this.context = context;
        this.firstPin = firstPin;
        this.mode = mode;
        this.preferenceStore = preferenceStore;
        this.prefs = prefs;
        // One editor is kept for the whole dialog and committed only when a mode-0 entry matches.
        prefsEditor = this.prefs.edit();
        firstRun = prefs.getBoolean("first_run", false);
        storedPin = preferenceStore.getPassword(this.context);
        shakeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.shake);

        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under a translucent status bar on API 21 and up.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        lockState = prefs.getInt("lock", 0);
        setContentView(R.layout.activity_lock);

        // Runs after setContentView, because findViewById needs the inflated layout.
        initViews();
    }

    private void initViews() {


        statusText = (TextView) findViewById(R.id.unlock_status);
        // Mode 0 prompts to confirm the PIN, and every other mode prompts to enter it.
        if (mode == 0) {
            statusText.setText(context.getString(R.string.confirm_your_pin));
        } else {
            statusText.setText(context.getString(R.string.enter_your_pin));
        }


        dot1 = (ImageView) findViewById(R.id.dot1);
        dot2 = (ImageView) findViewById(R.id.dot2);
        dot3 = (ImageView) findViewById(R.id.dot3);
        dot4 = (ImageView) findViewById(R.id.dot4);

        Button zero = (Button) findViewById(R.id.btn_zero);
        Button one = (Button) findViewById(R.id.btn_one);
        Button two = (Button) findViewById(R.id.btn_two);
        Button three = (Button) findViewById(R.id.btn_three);
        Button four = (Button) findViewById(R.id.btn_four);
        Button five = (Button) findViewById(R.id.btn_five);
        Button six = (Button) findViewById(R.id.btn_six);
        Button seven = (Button) findViewById(R.id.btn_seven);
        Button eight = (Button) findViewById(R.id.btn_eight);
        Button nine = (Button) findViewById(R.id.btn_nine);


        ImageView delete = (ImageView) findViewById(R.id.del_icon);


        zero.setOnClickListener(PinLockDialog.this);
        one.setOnClickListener(PinLockDialog.this);
        two.setOnClickListener(PinLockDialog.this);
        three.setOnClickListener(PinLockDialog.this);
        four.setOnClickListener(PinLockDialog.this);
        five.setOnClickListener(PinLockDialog.this);
        six.setOnClickListener(PinLockDialog.this);
        seven.setOnClickListener(PinLockDialog.this);
        eight.setOnClickListener(PinLockDialog.this);
        nine.setOnClickListener(PinLockDialog.this);


        // Delete has its own listener, so it never reaches onClick and never increments
        // digitCount.
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty entry is ignored, which keeps digitCount from going below 0.
                if (enteredPin.length() != 0) {
                    digitCount--;
                    // Drops the last digit. For example "123" becomes "12" and digitCount goes
                    // from 3 to 2. updateDots then redraws the dots and vibrates as it does for a
                    // digit.
                    enteredPin = enteredPin.replace(enteredPin.length() - 1, enteredPin.length(), "");
                    updateDots();
                }
            }
        });

        // Created after the listeners are attached. Clicks arrive later on the UI thread, so they
        // always find a builder.
        enteredPin = new StringBuilder();

    }

    @Override
    public void onClick(View v) {
        // Each digit button appends its digit. The count and redraw below run after the switch for
        // every click routed here.
        switch (v.getId()) {
            case R.id.btn_zero:
                enteredPin.append("0");
                break;
            case R.id.btn_one:
                enteredPin.append("1");
                break;
            case R.id.btn_two:
                enteredPin.append("2");
                break;
            case R.id.btn_three:
                enteredPin.append("3");
                break;
            case R.id.btn_four:
                enteredPin.append("4");
                break;
            case R.id.btn_five:
                enteredPin.append("5");
                break;
            case R.id.btn_six:
                enteredPin.append("6");
                break;
            case R.id.btn_seven:
                enteredPin.append("7");
                break;
            case R.id.btn_eight:
                enteredPin.append("8");
                break;
            case R.id.btn_nine:
                enteredPin.append("9");
                break;


        }

        digitCount++;
        updateDots();

    }

    private void updateDots() {

        // Vibration is on unless the preference is explicitly false, and it fires on every digit
        // and delete.
        if (prefs.getBoolean(AppLockConstants.patternVibrationKey, true)) {
            vibrate(context);
        }

        if (digitCount == 0) {
            dot1.setBackgroundResource(R.drawable.pin_empty);
            dot2.setBackgroundResource(R.drawable.pin_empty);
            dot3.setBackgroundResource(R.drawable.pin_empty);
            dot4.setBackgroundResource(R.drawable.pin_empty);

        } else if (digitCount == 1) {
            dot1.setBackgroundResource(R.drawable.pin_full);
            dot2.setBackgroundResource(R.drawable.pin_empty);
            dot3.setBackgroundResource(R.drawable.pin_empty);
            dot4.setBackgroundResource(R.drawable.pin_empty);


        } else if (digitCount == 2) {
            dot2.setBackgroundResource(R.drawable.pin_full);
            dot2.setBackgroundResource(R.drawable.pin_full);
            dot3.setBackgroundResource(R.drawable.pin_empty);
            dot4.setBackgroundResource(R.drawable.pin_empty);

        } else if (digitCount == 3) {
            dot3.setBackgroundResource(R.drawable.pin_full);
            dot2.setBackgroundResource(R.drawable.pin_full);
            dot3.setBackgroundResource(R.drawable.pin_full);
            dot4.setBackgroundResource(R.drawable.pin_empty);
        } else if (digitCount == 4) {
            dot4.setBackgroundResource(R.drawable.pin_full);
            dot2.setBackgroundResource(R.drawable.pin_full);
            dot3.setBackgroundResource(R.drawable.pin_full);
            dot4.setBackgroundResource(R.drawable.pin_full);


            //Delay to show the dot after the inserted pin
            Handler handler = new Handler();
            // The 250 ms delay lets the fourth full dot show before the check runs and the screen
            // may change. new Handler() binds to the calling thread's looper, here the UI thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // mode 1 checks the saved PIN (or starts PIN setup on first run), mode 0 confirms a new PIN
                    if (mode == 1) {
                        // With first_run set, a PIN exists and is checked. Otherwise this first
                        // entry is sent on to be confirmed.
                        if (firstRun) {

                            // In time mode the expected PIN is the current 24-hour time, each part
                            // zero-padded to two digits. For example 9:05 gives "0905" and 14:30
                            // gives "1430". It is recomputed on every check, so it follows the
                            // clock.
                            if (lockState == 3) {

                                StringBuilder time = new StringBuilder();
                                // Get the system's calendar
                                Calendar rightNow = Calendar.getInstance();

                                // Get the hour from the calendar
                                int hour = rightNow.get(Calendar.HOUR_OF_DAY);
                                if (hour < 10) {
                                    time.append("0").append(hour);
                                } else {
                                    time.append("").append(hour);
                                }
                                int minute = rightNow.get(Calendar.MINUTE);
                                if (minute < 10) {
                                    time.append("0").append(minute);
                                } else {
                                    time.append("").append(minute);
                                }
                                storedPin = time.toString();
                            }

                            // On a match the main lock screen opens, then the host is finished and
                            // the dialog dismissed. The cast requires the dialog's context to be
                            // an Activity.
                            if (storedPin.equals(enteredPin.toString())) {

                                MainAppLockActivity_.createIntentBuilder(context).start();
                                ((Activity) context).finish();
                                dismiss();

                            } else {
                                // A wrong entry keeps the dialog open. It shakes the pad and shows
                                // the wrong-PIN text, and the counter is reset to 0 on its third
                                // hit.
                                failedAttempts++;


                                if (failedAttempts == 3) {
                                    failedAttempts = 0;

                                    new AdMobInterstitialHelper(context, true);
                                }


                                findViewById(R.id.shake).startAnimation(shakeAnimation);
                                Utils.setColoredText(context, statusText, context.getString(R.string.wrong_pin));
                            }
                        } else {
                            // The typed digits become the first PIN for PinConfirmActivity_
                            // through withPattern, and this screen closes.
                            PinConfirmActivity_
                                    .createIntentBuilder(context)
                                    .withPattern(enteredPin.toString())
                                    .start();
                            ((Activity) context).finish();
                            dismiss();
                        }
                    } else {
                        // Same HHmm time PIN as in mode 1, replacing the firstPin passed in.
                        if (lockState == 3) {
                            StringBuilder time = new StringBuilder();
                            // Get the system's calendar
                            Calendar rightNow = Calendar.getInstance();

                            // Get the hour from the calendar
                            int hour = rightNow.get(Calendar.HOUR_OF_DAY);
                            if (hour < 10) {
                                time.append("0").append(hour);
                            } else {
                                time.append("").append(hour);
                            }
                            int minute = rightNow.get(Calendar.MINUTE);
                            if (minute < 10) {
                                time.append("0").append(minute);
                            } else {
                                time.append("").append(minute);
                            }
                            firstPin = time.toString();
                        }
                        // On a match, first_run and lock are committed synchronously before the
                        // PIN is saved. With lock set to 1, later checks compare against the saved
                        // PIN rather than the clock.
                        if (enteredPin.toString().equals(firstPin)) {
                            MainAppLockActivity_.createIntentBuilder(context).start();


                            ((Activity) context).finish();

                            prefsEditor.putBoolean("first_run", true);
                            prefsEditor.putInt("lock", 1);
                            prefsEditor.commit();
                            preferenceStore.savePassword(context, enteredPin.toString());

                        } else {
                            // On a mismatch PinActivity_ is started again, so the user restarts
                            // PIN setup from the first entry.
                            failedAttempts++;


                            if (failedAttempts == 3) {
                                failedAttempts = 0;

                                new AdMobInterstitialHelper(context, true);
                            }


                            findViewById(R.id.shake).startAnimation(shakeAnimation);
                            Utils.setColoredText(context, statusText, context.getString(R.string.wrong_pin));
                            PinActivity_
                                    .createIntentBuilder(context)
                                    .start();

                        }

                        ((Activity) context).finish();
                        // In mode 0 the host Activity is finished and the dialog dismissed on both
                        // outcomes.
                        dismiss();

                    }


                    // Runs after every check, including after dismissal, so the next entry starts
                    // from zero dots.
                    digitCount = 0;
                    enteredPin = new StringBuilder();
                    dot1.setBackgroundResource(R.drawable.pin_empty);
                    dot2.setBackgroundResource(R.drawable.pin_empty);
                    dot3.setBackgroundResource(R.drawable.pin_empty);
                    dot4.setBackgroundResource(R.drawable.pin_empty);


                }
            }, 250);

        }

    }

    /**
     * Gives a 25 ms buzz per key press, and is also public for use elsewhere.
     */
    public static void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25L);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while confirming. While checking, System.exit(0) ends the whole process,
        // so the super call after it is never reached.
        if (mode == 0) {
            return;
        } else {
            System.exit(0);
            super.onBackPressed();
        }
    }

}
