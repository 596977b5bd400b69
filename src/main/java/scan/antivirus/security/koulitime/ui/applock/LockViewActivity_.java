/*
 * Concrete activity for LockViewActivity: it installs the decoy_dialog layout, binds msg and
 * lockView, and then runs initPatternLock. onCreate makes this instance's OnViewChangedNotifier
 * current only while super.onCreate runs, so registration lands on it, and then restores the
 * previous notifier. Each setContentView overload then notifies, which calls back into
 * onViewChanged. The static createIntentBuilder gives callers an ActivityIntentBuilder aimed at
 * this class.
 */
package scan.antivirus.security.koulitime.ui.applock;

import android.content.Context;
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

public final class LockViewActivity_ extends LockViewActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering while this notifier is current ties onViewChanged to this activity's own
        // notifier. Putting the previous one back afterwards keeps the nesting correct for other
        // screens.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored. The override below then fires
        // notifyViewChanged, so binding and initPatternLock run once per onCreate.
        setContentView(R.layout.decoy_dialog);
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
        // Only below SDK 5 is the back key routed to onBackPressed by hand, and only when the
        // repeat count is 0, so a held key fires once. In every case the event still goes on to
        // super.onKeyDown.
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
        // Both views have to be bound before initPatternLock, because it uses them straight away.
        messageView = (TextView) hasViews.findViewById(R.id.msg);
        lockView = (MaterialLockView) hasViews.findViewById(R.id.lockView);
        initPatternLock();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, LockViewActivity_.class);
        }

    }

}
