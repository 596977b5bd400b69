/*
 * Concrete subclass of SettingsActivity that the intent builder launches. It inflates
 * activity_settings, binds the view fields declared in the parent, wires row clicks to the
 * parent's toggle helpers and then calls setupViews. Binding runs through OnViewChangedNotifier:
 * onCreate registers this activity as the listener, and every setContentView overload notifies it,
 * so onViewChanged runs right after each inflation. Other screens start it through
 * createIntentBuilder.
 */
package scan.antivirus.security.koulitime.ui.applock;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class SettingsActivity_
    extends SettingsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while it registers itself and the superclass
        // onCreate runs, then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here triggers onViewChanged, which binds views and calls setupViews, so
        // anything that needs the views must come after this call.
        setContentView(R.layout.activity_settings);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the superclass has inflated, so the lookups in
        // onViewChanged see the new view hierarchy.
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
        // onBackPressed. The event is always passed on to super as well.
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
        // Lookups return null if the layout lacks an id. The row listeners below are guarded, but
        // setupViews needs all six of these fields present.
        relockSwitch = ((SwitchCompat) hasViews.findViewById(R.id.relock_switch));
        lockLayout = ((LinearLayout) hasViews.findViewById(R.id.lock_layout));
        appLockSwitch = ((SwitchCompat) hasViews.findViewById(R.id.app_lock_switch));
        lockStatusText = ((TextView) hasViews.findViewById(R.id.lock_status_text));
        adminSwitch = ((SwitchCompat) hasViews.findViewById(R.id.admin_switch));
        lockTitleText = ((TextView) hasViews.findViewById(R.id.lock_title_text));
        if (lockLayout!= null) {
            lockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLockChooser();
                }
            });
        }
        // Taps on the relock, app_lock and admin rows are forwarded to the switch toggles, so
        // tapping anywhere on a row flips its switch.
        View view_relock = hasViews.findViewById(R.id.relock);
        if (view_relock!= null) {
            view_relock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleRelockSwitch();
                }
            });
        }
        View view_app_lock = hasViews.findViewById(R.id.app_lock);
        if (view_app_lock!= null) {
            view_app_lock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleAppLockSwitch();
                }
            });
        }
        View view_admin = hasViews.findViewById(R.id.admin);
        if (view_admin!= null) {
            view_admin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleAdminSwitch();
                }
            });
        }
        // Runs last, so every field above is already bound when setupViews reads it.
        setupViews();
    }

    /**
     * Builds the launch Intent with SettingsActivity_ as target, so the view binding above takes
     * place.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

    }

}
