/*
 * Adds view binding and a launch helper to MainHomeActivity. onCreate installs this instance's
 * notifier while the superclass creation runs, then calls setContentView with the home layout.
 * Every setContentView overload notifies the listener, which leads to onViewChanged. That method
 * assigns the drawer, panel and content views and only then calls setupScreen. The order matters,
 * because setupScreen dereferences those fields.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class MainHomeActivity_
        extends MainHomeActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While the superclass onCreate runs, listener registrations go to this instance's
        // notifier. The previous notifier is put back afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires notifyViewChanged, which runs onViewChanged and so
        // setupScreen.
        setContentView(R.layout.activity_main_home);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the view is set, so findViewById in onViewChanged sees the
        // new hierarchy.
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose intent targets this subclass, not MainHomeActivity, so the binding
     * code runs on launch.
     */
    public static MainHomeActivity_.IntentBuilder_ getIntentBuilder(Context context) {
        return new MainHomeActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles BACK by hand only on SDK levels below ECLAIR, and only on a key press that is
        // not a repeat. Newer levels route back presses to onBackPressed themselves.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // sidePanel is looked up by the id right_panel.
        sidePanel = hasViews.findViewById(R.id.right_panel);
        contentFrame = ((FrameLayout) hasViews.findViewById(R.id.content_frame));
        drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.drawer_layout));
        // Called last, after all three fields are assigned.
        setupScreen();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<MainHomeActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MainHomeActivity_.class);
        }

    }

}
