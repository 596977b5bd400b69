/*
 * Concrete subclass of SplashAppLockActivity that the intent builder launches. onCreate inflates
 * activity_splash_app_lock, and the notifier then calls onViewChanged. That method binds the pager
 * and content layout, wires the two choice buttons to openPinLock and openLockView, and finally
 * calls setupPager. Every setContentView overload notifies after inflating, so the binding runs
 * again whenever the content view is replaced.
 */
package scan.antivirus.security.koulitime.ui.applock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class SplashAppLockActivity_
    extends SplashAppLockActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity registers itself on its own notifier while the superclass onCreate runs,
        // and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate triggers onViewChanged, which may forward to a lock
        // screen and finish this activity before onCreate returns.
        setContentView(R.layout.activity_splash_app_lock);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the superclass has inflated, so findViewById in onViewChanged sees
        // the new hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ createIntentBuilder(Context context) {
        return new IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK 5 is back handled here: the first back press that is not a repeat calls
        // onBackPressed, and the event still goes to super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setupPager uses introPager and contentLayout without null checks, so the layout must
        // contain both ids.
        introPager = ((ViewPager) hasViews.findViewById(R.id.viewPagerCountDots));
        contentLayout = ((LinearLayout) hasViews.findViewById(R.id.content_layout));
        // Button listeners are attached only if the ids exist, so a layout without these buttons
        // still binds.
        View view_button_numeric = hasViews.findViewById(R.id.button_numeric);
        if (view_button_numeric!= null) {
            view_button_numeric.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPinLock();
                }
            });
        }
        View view_button_lockview = hasViews.findViewById(R.id.button_lockview);
        if (view_button_lockview!= null) {
            view_button_lockview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLockView();
                }
            });
        }
        // Runs after every lookup above, so setupPager sees bound fields.
        setupPager();
    }

    /**
     * Builds the launch Intent with SplashAppLockActivity_ as target, so the view binding above
     * takes place.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashAppLockActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SplashAppLockActivity_.class);
        }

    }

}
