/*
 * Concrete activity for LockViewConfirmdActivity: it reads the candidate pattern from the
 * "patternLock" extra, installs decoy_dialog, binds lockView and msg, and runs initPatternLock.
 * The extra is loaded inside registerViewChangedListener, which runs before super.onCreate and
 * before the layout, so pattern is already set when the listener is built.
 * IntentBuilder_.withPattern writes that same extra, and LockViewActivity uses it to pass the
 * first pattern along.
 */
package scan.antivirus.security.koulitime.ui.applock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.views.MaterialLockView;

public final class LockViewConfirmdActivity_ extends LockViewConfirmdActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as the other screens: this instance's notifier is current only while
        // super.onCreate runs, then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which leads to onViewChanged and
        // initPatternLock, after pattern has been loaded.
        setContentView(R.layout.decoy_dialog);
    }

    private void registerViewChangedListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Loading here, before the layout exists, is what guarantees pattern is filled before
        // onViewChanged can run.
        loadPatternExtra();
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
        // Below SDK 5 the back key is passed to onBackPressed by hand, which does nothing in this
        // activity. The event still reaches super.onKeyDown.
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
        lockView = (MaterialLockView) hasViews.findViewById(R.id.lockView);
        messageView = (TextView) hasViews.findViewById(R.id.msg);
        initPatternLock();
    }

    /**
     * If there are no extras, or no "patternLock" key, pattern is left as it was, which is null on
     * the first load. If the key is present with a null value, pattern is set to null.
     */
    private void loadPatternExtra() {
        Bundle args_ = getIntent().getExtras();
        if ((args_ != null)) {
            if (args_.containsKey("patternLock")) {
                pattern = args_.getString("patternLock");
            }
        }
    }

    /**
     * Reloads the extra after the intent is replaced, so the next comparison in the listener uses
     * the new pattern.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadPatternExtra();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, LockViewConfirmdActivity_.class);
        }

        public IntentBuilder_ withPattern(String pattern) {
            // The key has to match the one loadPatternExtra reads, or the confirm screen gets a
            // null pattern.
            return super.extra("patternLock", pattern);
        }

    }

}
