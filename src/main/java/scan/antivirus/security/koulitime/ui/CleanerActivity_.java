/*
 * Attaches CleanerActivity to activity_cleaner and runs its initViews once the layout is set.
 * onCreate installs its own view-change notifier only during super.onCreate, registers itself,
 * restores the previous notifier and then sets the layout. Each setContentView variant calls
 * notifyViewChanged, which leads to onViewChanged. No views are bound here, since the parent
 * reaches its container through the fragment manager, and intentBuilder creates intents for this
 * subclass.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.Context;
import android.os.Build;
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

public final class CleanerActivity_ extends CleanerActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier    viewChangedNotifier = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier
                (viewChangedNotifier);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged and therefore initViews, so the action bar and first
        // fragment are set up at this point of onCreate.
        setContentView(R.layout.activity_cleaner);
    }

    private void registerViewChangedListener(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static CleanerActivity_.IntentBuilder_ intentBuilder
            (Context context)
    {
        return new CleanerActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On platforms older than ECLAIR, the first back key event goes to onBackPressed, which
        // here finishes the activity; every key is still passed to super.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0)
                    {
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
    public void onViewChanged(HasViews hasViews)
    {
        // Reached every time a setContentView variant runs, so a later layout change would also
        // replace the fragment again.
        initViews();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CleanerActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context)
        {
            super(context, CleanerActivity_.class);
        }
    }

}
