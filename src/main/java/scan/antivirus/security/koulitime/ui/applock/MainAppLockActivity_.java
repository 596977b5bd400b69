/*
 * Concrete activity for MainAppLockActivity: it installs the activity_app layout and, once the
 * content is set, calls setupLayout to configure the window, the action bar and the first
 * fragment. onCreate makes this instance's OnViewChangedNotifier current only while super.onCreate
 * runs, so registration attaches this activity to it, and then restores the previous notifier.
 * Every setContentView overload notifies afterwards, so any later content change runs setupLayout
 * again. createIntentBuilder returns an ActivityIntentBuilder aimed at this class.
 */
package scan.antivirus.security.koulitime.ui.applock;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class MainAppLockActivity_ extends MainAppLockActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is scoped to super.onCreate. Restoring the previous notifier afterwards leaves
        // the current notifier as it was for any other screen.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the restore. The override below fires notifyViewChanged, which leads to
        // setupLayout.
        setContentView(R.layout.activity_app);
    }

    private void registerViewChangedListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static IntentBuilder_ createIntentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Manual back handling applies only below SDK 5, and only to the first key event, not
        // repeats. Either way the event is passed on to super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if ((event.getRepeatCount() == 0)) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setupLayout needs the layout in place, because showFragment puts its fragment into
        // c_main.
        setupLayout();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MainAppLockActivity_.class);
        }

    }

}
