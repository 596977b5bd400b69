/*
 * Locks chosen apps by checking the foreground app once a second and covering it with an unlock
 * screen. A Timer task reloads the locked-app list, asks isForegroundLocked for the foreground
 * package and its lock type, then posts to the main thread through overlayView to show or hide the
 * lock. Lock type "1" shows a notice and sends the user home; otherwise the "lock" preference
 * picks a pattern screen (2), a stored PIN (1) or a PIN equal to the current time as HHMM.
 * lockedPackage, lockType and lastPackage are written by the timer thread and read by the posted
 * runnables.
 */
package scan.antivirus.security.koulitime.service;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.ads.AdMobInterstitialHelper;
import scan.antivirus.security.koulitime.utils.AppLockConstants;
import scan.antivirus.security.koulitime.utils.PinLockDialog;
import scan.antivirus.security.koulitime.utils.SharedPreference;
import scan.antivirus.security.koulitime.utils.Utils;
import scan.antivirus.security.koulitime.views.MaterialLockView;

public class AppServices extends Service implements View.OnClickListener
{
    private Animation shakeAnimation;
    private Context context = null;
    private Timer checkTimer;
    /**
     * Package of the locked app found in the foreground, set by isForegroundLocked.
     */
    private String lockedPackage = "";
    /**
     * Second field of the matching locked-list entry; "1" selects the notice path in
     * showLockScreen.
     */
    private String lockType = "";
    /**
     * Package for which the lock is currently shown; hideLockScreen resets it to "" so the next
     * match shows the lock again.
     */
    private String lastPackage = "";
    private ImageView overlayView;
    private WindowManager windowManager;
    private AlertDialog alertDialog;
    /**
     * Entries have the form "package<--->type" and are split in isForegroundLocked.
     */
    private List<String> lockedApps;
    private SharedPreference prefs;
    /**
     * Counts wrong pattern and stored-PIN entries; it is reset to zero on the third.
     */
    private int wrongAttempts;

    /**
     * Runs on the Timer's own thread, first after one second and then every second.
     */
    private TimerTask checkTask = new TimerTask()
    {
        public void run()
        {

            // The list is reread on every tick, so apps locked or unlocked elsewhere take effect
            // within about a second.
            if (prefs != null)
                lockedApps = prefs.getLockedApps(context);

            if (isForegroundLocked())
            {
                if (overlayView != null)
                {
                    // Dialogs must be shown and dismissed on the main thread; posting through
                    // overlayView, which is attached to a window, runs the runnable there.
                    overlayView.post(new Runnable()
                    {
                        public void run()
                        {
                            // matches() treats lastPackage as a regular expression; with equal
                            // package names it is true, so an app already covered is not shown the
                            // lock again each second, while lastPackage "" only matches an empty
                            // name.
                            if (!lockedPackage.matches(lastPackage))
                            {
                                // Hiding first dismisses any earlier dialog before lockDialog is
                                // replaced by a new one.
                                hideLockScreen();
                                showLockScreen();
                                lastPackage = lockedPackage;
                            }
                        }
                    });
                }
            }
            else
            {
                if (overlayView != null)
                {
                    overlayView.post(new Runnable()
                    {
                        public void run()
                        {
                            hideLockScreen();
                        }
                    });
                }
            }
        }
    };

    //Pin Lock and Pattern Lock
    private Dialog lockDialog;
    private ImageView pinDot1;
    private ImageView pinDot2;
    private ImageView pinDot3;
    private ImageView pinDot4;
    private ImageView iconView;
    private TextView titleView;
    /**
     * Digits entered so far, kept in step with pinInput; it decides how many dots are filled and
     * starts the check at 4.
     */
    private int pinLength = 0;
    private StringBuilder pinInput;
    private SharedPreferences preferences;


    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this.getApplicationContext();
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        // This file holds the "lock" mode and the pattern visibility and vibration settings.
        preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);

        prefs = new SharedPreference();
        lockedApps = prefs.getLockedApps(context);

        checkTimer = new Timer("AppCheckServices");
        // 1e+3 is 1000 ms, used for both the first delay and the period.
        checkTimer.schedule(checkTask, (long) 1e+3, (long) 1e+3);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The view is never shown; it exists so the timer task has an attached view to post
        // main-thread work through.
        overlayView = new ImageView(this);
        // invisible
        overlayView.setVisibility(View.GONE);

        // Set the layout parameters so it appears above all other activities and
        // provide transparency.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // position at the top, horizontally centered
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // These offsets apply from the top-center anchor; on a 1080 by 1920 display they are x 540
        // and y 960.
        params.x = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
        params.y = this.getApplicationContext().getResources().getDisplayMetrics().heightPixels / 2;

        windowManager.addView(overlayView, params);

    }

    private void showLockScreen()
    {
        if (context == null)
            context = AppServices.this.getApplicationContext();

        // Type "1" apps get a notice naming the app instead of a credential prompt, and the user
        // is sent to the home screen.
        if (lockType.equals("1"))
        {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInformation = null;
            try
            {
                applicationInformation = packageManager.getApplicationInfo(lockedPackage, 0);
            }
            catch (final PackageManager.NameNotFoundException e)
            {

            }
            // Falls back to "???" when the package cannot be found.
            final String appName = (String) (applicationInformation != null ? packageManager.getApplicationLabel(applicationInformation) : "???");

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                    AppServices.this.getApplicationContext(), R.style.MyDialogTheme);

            builder.setMessage(String.format(getString(R.string.system_not_support_text), appName));
            builder.setCancelable(false);
            builder.setPositiveButton(context.getString(R.string.ok_btn), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int index)
                {
                    try
                    {
                        if (alertDialog != null)
                        {
                            if (alertDialog.isShowing())
                            {
                                alertDialog.cancel();
                            }
                        }
                    }
                    catch (final Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            alertDialog = builder.create();
            // The dialog is built on the application context with no activity window, so it is
            // given the TYPE_PHONE window type to be shown from a service.
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            alertDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            alertDialog.getWindow().setGravity(Gravity.CENTER);

            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyevent)
                {
                    // Every key is consumed; Back on release opens the home screen, so keys never
                    // dismiss the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
                    {
                        Intent home = new Intent(Intent.ACTION_MAIN);
                        home.addCategory(Intent.CATEGORY_HOME);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppServices.this.startActivity(home);
                        return true;
                    }
                    return true;
                }
            });
            alertDialog.show();

            // Going home right away takes the locked app out of the foreground; hideLockScreen
            // does not touch alertDialog, so the notice stays until OK is pressed.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(home);
        }
        else
        {
            // Mode 2 is the pattern screen; any other value uses the numeric keypad.
            if (preferences.getInt("lock", 0) == 2)
            {
                View rootView = View.inflate(context, R.layout.activity_lock_pattern, null);
                final ImageView icon = (ImageView) rootView.findViewById(R.id.iconLock);
                final TextView title = (TextView) rootView.findViewById(R.id.textLock);
                title.setText(context.getString(R.string.draw_text));

                final MaterialLockView lockView = (MaterialLockView) rootView.findViewById(R.id.lockview);

                // Both settings default to true when never saved.
                final boolean isPatternVisible = preferences.getBoolean(AppLockConstants.patternVisibleKey, true);
                final boolean enableVibration = preferences.getBoolean(AppLockConstants.patternVibrationKey, true);

                lockView.setInStealthMode(!isPatternVisible);
                lockView.setTactileFeedbackEnabled(enableVibration);
                lockView.setOnPatternListener(new MaterialLockView.OnPatternListener()
                {
                    @Override
                    public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern)
                    {
                        // The pattern string is compared with the stored password; after a match,
                        // lastPackage still equals lockedPackage, so the lock is not shown again
                        // until the app leaves the foreground.
                        if (SimplePattern.equals(prefs.getPassword(context)))
                        {
                            lockDialog.dismiss();
                            lockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                        }
                        else
                        {
                            wrongAttempts++;
                            if (wrongAttempts == 3)
                            {
                                wrongAttempts = 0;
                                AdMobInterstitialHelper helper = new AdMobInterstitialHelper(context, true);
                            }
                            lockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            icon.startAnimation(shakeAnimation);
                            Utils.setColoredText(context, title, getString(R.string.pattern_text));

                        }
                        super.onPatternDetected(pattern, SimplePattern);
                    }
                });


                // A full-screen translucent dialog that ignores outside touches and cannot be
                // cancelled.
                lockDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                lockDialog.setCanceledOnTouchOutside(false);
                lockDialog.setCancelable(false);
                lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                lockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                lockDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                lockDialog.setContentView(rootView);
                lockDialog.getWindow().setGravity(Gravity.CENTER);
                lockDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyevent)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
                        {
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppServices.this.startActivity(home);
                            return true;
                        }
                        return true;
                    }
                });

                lockDialog.show();
            }
            else
            {
                // The ten digit buttons share this service's onClick; only the delete key has its
                // own listener.
                View rootView = View.inflate(this.context, R.layout.numeric_keyboard, null);
                iconView = (ImageView) rootView.findViewById(R.id.iconLock);
                titleView = (TextView) rootView.findViewById(R.id.textLock);
                titleView.setText(context.getString(R.string.enter_text));
                pinDot1 = (ImageView) rootView.findViewById(R.id.pin_dot1);
                pinDot2 = (ImageView) rootView.findViewById(R.id.pin_dot2);
                pinDot3 = (ImageView) rootView.findViewById(R.id.pin_dot3);
                pinDot4 = (ImageView) rootView.findViewById(R.id.pin_dot4);

                Button key0 = (Button) rootView.findViewById(R.id.number_0);
                Button key1 = (Button) rootView.findViewById(R.id.number_1);
                Button key2 = (Button) rootView.findViewById(R.id.number_2);
                Button key3 = (Button) rootView.findViewById(R.id.number_3);
                Button key4 = (Button) rootView.findViewById(R.id.number_4);
                Button key5 = (Button) rootView.findViewById(R.id.number_5);
                Button key6 = (Button) rootView.findViewById(R.id.number_6);
                Button key7 = (Button) rootView.findViewById(R.id.number_7);
                Button key8 = (Button) rootView.findViewById(R.id.number_8);
                Button key9 = (Button) rootView.findViewById(R.id.number_9);
                ImageView deleteKey = (ImageView) rootView.findViewById(R.id.deleteIcon);

                key0.setOnClickListener(this);
                key1.setOnClickListener(this);
                key2.setOnClickListener(this);
                key3.setOnClickListener(this);
                key4.setOnClickListener(this);
                key5.setOnClickListener(this);
                key6.setOnClickListener(this);
                key7.setOnClickListener(this);
                key8.setOnClickListener(this);
                key9.setOnClickListener(this);
                deleteKey.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Delete does nothing on empty input; otherwise it removes the last digit
                        // and lowers pinLength to match.
                        if (pinInput.length() != 0)
                        {
                            pinLength--;
                            pinInput = pinInput.replace(pinInput.length() - 1, pinInput.length(), "");
                            updatePinDots();
                        }
                    }
                });


                // A fresh buffer each time the keypad is shown, so digits from an earlier screen
                // do not carry over.
                pinInput = new StringBuilder();
                lockDialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                lockDialog.setCanceledOnTouchOutside(false);
                lockDialog.setCancelable(false);
                lockDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                lockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                lockDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                lockDialog.setContentView(rootView);
                lockDialog.getWindow().setGravity(Gravity.CENTER);
                lockDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyevent)
                    {
                        if (keyCode == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
                        {
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppServices.this.startActivity(home);
                            return true;
                        }
                        return true;
                    }
                });

                lockDialog.show();
            }


        }

    }

    void hideLockScreen()
    {
        // Clearing lastPackage lets the next foreground match show the lock again.
        lastPackage = "";

        try
        {
            if (lockDialog != null)
            {
                if (lockDialog.isShowing())
                {
                    lockDialog.dismiss();
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // All setup happens in onCreate, so a sticky restart needs no intent data.
        return START_STICKY;
    }

    public boolean isForegroundLocked()
    {
        boolean locked = false;
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Up to five recent tasks; only the branch for older versions reads them.
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(5);
        // Above KITKAT_WATCH (API 20) the LOLLIPOP check below holds as well, so usage stats
        // decide the package, and the first process name is kept only if the query returns null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
        {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo firstProcess = processes.get(0);
            String currentRunningPackage = firstProcess.processName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long timeMills = System.currentTimeMillis();
                // Queries from time 0 to now; without usage access the list is empty, which leaves
                // the package as "" so no entry matches.
                List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, timeMills);
                if (queryUsageStats != null)
                {
                    // Keyed by last-used time, so lastKey gives the most recent app: A at 1000 and
                    // B at 2000 gives B; with equal times the later put wins.
                    SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : queryUsageStats)
                        runningTask.put(usageStats.getLastTimeUsed(), usageStats);


                    if (!runningTask.isEmpty())
                        currentRunningPackage = runningTask.get(runningTask.lastKey()).getPackageName();
                    else
                        currentRunningPackage = "";
                }
            }

            for (int i = 0; lockedApps != null && i < lockedApps.size(); i++)
            {
                // "com.x<--->2" splits into "com.x" and "2", the package and the lock type.
                String[] lockEntry = lockedApps.get(i).split("<--->");
                if (lockEntry.length != 0 && currentRunningPackage.equals(lockEntry[0]))
                {
                    lockedPackage = lockEntry[0];
                    lockType = lockEntry[1];
                    locked = true;
                    // The first matching entry wins, so a package listed twice uses its earlier
                    // type.
                    break;
                }
            }
        }
        else
        {

            // On older versions the top activity of the most recent task gives the foreground
            // package.
            if (runningTaskInfo.size() > 0)
            {
                ComponentName topActivity = runningTaskInfo.get(0).topActivity;

                for (int i = 0; lockedApps != null && i < lockedApps.size(); i++)
                {
                    String[] lockEntry = lockedApps.get(i).split("<--->");


                    if (lockEntry.length != 0 && topActivity.getPackageName().equals(lockEntry[0]))
                    {
                        lockedPackage = lockEntry[0];
                        lockType = lockEntry[1];
                        locked = true;
                        break;
                    }
                }
            }
        }
        return locked;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Polling stops before the overlay view, through which the task posts, is removed.
        checkTimer.cancel();
        checkTimer = null;
        if (overlayView != null)
            windowManager.removeView(overlayView);

        try
        {
            if (lockDialog != null)
            {
                if (lockDialog.isShowing())
                {
                    lockDialog.dismiss();
                }
            }
            if (alertDialog != null)
            {
                if (alertDialog.isShowing())
                {
                    alertDialog.dismiss();
                }
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v)
    {

        // Only the digit buttons use this listener, so each call appends one digit before
        // pinLength is raised.
        int id = v.getId();
        if (id == R.id.number_0)
        {
            pinInput.append("0");

        }
        else if (id == R.id.number_1)
        {
            pinInput.append("1");
        }
        else if (id == R.id.number_2)
        {
            pinInput.append("2");
        }
        else if (id == R.id.number_3)
        {
            pinInput.append("3");
        }
        else if (id == R.id.number_4)
        {
            pinInput.append("4");
        }
        else if (id == R.id.number_5)
        {
            pinInput.append("5");
        }
        else if (id == R.id.number_6)
        {
            pinInput.append("6");
        }
        else if (id == R.id.number_7)
        {
            pinInput.append("7");
        }
        else if (id == R.id.number_8)
        {
            pinInput.append("8");
        }
        else if (id == R.id.number_9)
        {
            pinInput.append("9");
        }
        // pinLength grows with each digit; the check in updatePinDots starts when it reaches 4.
        pinLength++;
        updatePinDots();
    }


    private void updatePinDots()
    {
        // Each key press vibrates when the pattern vibration setting is on, which is shared by
        // both lock kinds.
        boolean enableVibration = preferences.getBoolean(AppLockConstants.patternVibrationKey, true);
        if (enableVibration)
            PinLockDialog.vibrate(getApplicationContext());

        // Dots are filled by pinLength: 0 empties all four, and each further digit fills one more.
        if (pinLength == 0)
        {
            pinDot1.setBackgroundResource(R.drawable.dot);
            pinDot2.setBackgroundResource(R.drawable.dot);
            pinDot3.setBackgroundResource(R.drawable.dot);
            pinDot4.setBackgroundResource(R.drawable.dot);
        }
        else if (pinLength == 1)
        {
            pinDot1.setBackgroundResource(R.drawable.dot_full);
            pinDot2.setBackgroundResource(R.drawable.dot);
            pinDot3.setBackgroundResource(R.drawable.dot);
            pinDot4.setBackgroundResource(R.drawable.dot);
        }
        else if (pinLength == 2)
        {
            pinDot2.setBackgroundResource(R.drawable.dot_full);
            pinDot2.setBackgroundResource(R.drawable.dot_full);
            pinDot3.setBackgroundResource(R.drawable.dot);
            pinDot4.setBackgroundResource(R.drawable.dot);
        }
        else if (pinLength == 3)
        {
            pinDot3.setBackgroundResource(R.drawable.dot_full);
            pinDot2.setBackgroundResource(R.drawable.dot_full);
            pinDot3.setBackgroundResource(R.drawable.dot_full);
            pinDot4.setBackgroundResource(R.drawable.dot);
        }
        else if (pinLength == 4)
        {
            pinDot4.setBackgroundResource(R.drawable.dot_full);
            pinDot2.setBackgroundResource(R.drawable.dot_full);
            pinDot3.setBackgroundResource(R.drawable.dot_full);
            pinDot4.setBackgroundResource(R.drawable.dot_full);


            // The 250 ms delay lets the fourth dot appear before the PIN is checked; this Handler
            // posts to the main thread because onClick runs there.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Mode 1 compares with the stored password; any other mode uses the time-based
                    // PIN.
                    if (preferences.getInt("lock", 0) == 1)
                    {
                        //Fixed Pin
                        if (pinInput.toString().equals(prefs.getPassword(context)))
                        {
                            lockDialog.dismiss();
                        }
                        else
                        {
                            wrongAttempts++;
                            if (wrongAttempts == 3)
                            {
                                wrongAttempts = 0;
                                AdMobInterstitialHelper helper = new AdMobInterstitialHelper(context, true);
                            }
                            iconView.startAnimation(shakeAnimation);
                            Utils.setColoredText(context, titleView, getString(R.string.pin_lock_text));
                        }
                    }
                    else
                    {
                        // Time-based pin: current hour and minute as HHMM
                        StringBuilder phoneLockPin = new StringBuilder();
                        // At 9:05 this builds "0905", and at 14:30 it builds "1430".
                        Calendar calendar = Calendar.getInstance();
                        int hours = calendar.get(Calendar.HOUR_OF_DAY);
                        if (hours < 10)
                            phoneLockPin.append("0").append(hours);
                        else
                            phoneLockPin.append("").append(hours);

                        int minutes = calendar.get(Calendar.MINUTE);
                        if (minutes < 10)
                            phoneLockPin.append("0").append(minutes);
                        else
                            phoneLockPin.append("").append(minutes);

                        // Wrong time-based PINs are not counted in wrongAttempts.
                        if (pinInput.toString().equals(phoneLockPin.toString()))
                        {
                            lockDialog.dismiss();
                        }
                        else
                        {
                            iconView.startAnimation(shakeAnimation);
                            Utils.setColoredText(context, titleView, getString(R.string.pin_lock_text));
                        }
                    }

                    // The input and dots are cleared after every check, whether it passed or
                    // failed.
                    pinLength = 0;
                    pinInput = new StringBuilder();
                    pinDot1.setBackgroundResource(R.drawable.dot);
                    pinDot2.setBackgroundResource(R.drawable.dot);
                    pinDot3.setBackgroundResource(R.drawable.dot);
                    pinDot4.setBackgroundResource(R.drawable.dot);
                }
            }, 250);
        }

    }
}
