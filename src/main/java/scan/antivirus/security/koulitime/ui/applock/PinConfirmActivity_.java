/*
 * Concrete activity for PinConfirmActivity: it loads the earlier entry from the "patternLock"
 * extra, installs pin_dialog, and then calls showPinDialog. The extra is read before
 * super.onCreate and before the layout, so pattern is set by the time the dialog is built.
 * onCreate makes this instance's OnViewChangedNotifier current only while super.onCreate runs,
 * then restores the previous one. IntentBuilder_.withPattern is the writer of that extra.
 */
package scan.antivirus.security.koulitime.ui.applock;

import android.content.Context;
import android.content.Intent;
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

public final class PinConfirmActivity_ extends PinConfirmActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same scoped notifier swap: it is current only while super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, which leads to onViewChanged and
        // showPinDialog, after pattern has been loaded.
        setContentView(R.layout.pin_dialog);
    }

    private void registerViewChangedListener(Bundle savedInstanceState) {
        // Loading the extra happens first here. Either order works, because both calls finish
        // before the layout triggers the dialog.
        loadPatternExtra();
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
        // Below SDK 5 the first back key press goes to onBackPressed. PinConfirmActivity does not
        // override it, so whatever BaseActivity does applies.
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

    /**
     * With no extras or no "patternLock" key, pattern stays null, and showPinDialog passes null to
     * the dialog.
     */
    private void loadPatternExtra() {
        Bundle args_ = getIntent().getExtras();
        if ((args_ != null)) {
            if (args_.containsKey("patternLock")) {
                pattern = args_.getString("patternLock");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reloads pattern from the new intent. A dialog that is already showing keeps the string
        // it was constructed with, since the field is reassigned rather than changed.
        super.setIntent(newIntent);
        loadPatternExtra();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each content change builds a new dialog from the current value of pattern.
        showPinDialog();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, PinConfirmActivity_.class);
        }

        public IntentBuilder_ withPattern(String pattern) {
            // Writes under the same "patternLock" key that loadPatternExtra reads.
            return super.extra("patternLock", pattern);
        }

    }

}
