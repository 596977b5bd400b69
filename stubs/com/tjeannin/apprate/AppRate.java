// Stand-in for the AppRate rate prompt, which no registry serves. It counts the app's launches and the
// days since the first one, shows the given dialog once both minimums are reached, hands every click
// to the given listener, and asks no more after a click or after a crash (unless told to); "Later"
// (the neutral button) starts the launch and day counts afresh.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

public class AppRate implements DialogInterface.OnClickListener {

    private static final String PREFS = "apprate_prefs";
    private static final String LAUNCHES = "launch_count";
    private static final String FIRST_LAUNCH = "date_first_launch";
    private static final String DONE = "dont_show_again";
    private static final String CRASHED = "app_crashed";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final SharedPreferences preferences;
    private AlertDialog.Builder dialogBuilder;
    private DialogInterface.OnClickListener clickListener;
    private boolean showIfCrashed = true;
    private long minDays;
    private long minLaunches;

    public AppRate(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFS, 0);
    }

    public AppRate setCustomDialog(AlertDialog.Builder builder) {
        dialogBuilder = builder;
        return this;
    }

    public AppRate setOnClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public AppRate setShowIfAppHasCrashed(boolean show) {
        showIfCrashed = show;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long days) {
        minDays = days;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long launches) {
        minLaunches = launches;
        return this;
    }

    /** Counts this launch and shows the dialog when it is due. */
    public void init() {
        if (!showIfCrashed) {
            watchForCrash();
        }
        if (preferences.getBoolean(DONE, false) || (!showIfCrashed && preferences.getBoolean(CRASHED, false))) {
            return;
        }
        long launches = preferences.getLong(LAUNCHES, 0) + 1;
        long firstLaunch = preferences.getLong(FIRST_LAUNCH, System.currentTimeMillis());
        preferences.edit().putLong(LAUNCHES, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();
        if (launches >= minLaunches && System.currentTimeMillis() - firstLaunch >= minDays * DAY) {
            final AlertDialog dialog = dialogBuilder.show();
            // The caller's buttons keep their labels; their clicks come here.
            for (final int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
                    DialogInterface.BUTTON_NEGATIVE}) {
                dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        AppRate.this.onClick(dialog, which);
                    }
                });
            }
        }
    }

    private void watchForCrash() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashRecorder) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashRecorder(previous));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            preferences.edit().remove(LAUNCHES).remove(FIRST_LAUNCH).apply();
        } else {
            preferences.edit().putBoolean(DONE, true).apply();
        }
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
    }

    private class CrashRecorder implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashRecorder(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            preferences.edit().putBoolean(CRASHED, true).commit();
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}
