/*
 * Wires AddCallBlockActivity to its layout: on creation it inflates activity_add_block_call, binds
 * the number field, attaches the submit button to submitBlockedNumber and then runs initToolbar.
 * Every setContentView variant notifies the view-changed listener, and onViewChanged does the
 * binding, so fields are filled before the parent's setup code reads them. Other screens start it
 * through intentBuilder, which targets this subclass rather than the parent.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class AddCallBlockActivity_ extends AddCallBlockActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier    viewChangedNotifier = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The global notifier is swapped for this instance's own while super.onCreate runs, and
        // this activity registers itself with it; the previous notifier is put back before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier
                (viewChangedNotifier);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which calls onViewChanged and so binds
        // the views and runs initToolbar.
        setContentView(R.layout.activity_add_block_call);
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

    public static AddCallBlockActivity_.IntentBuilder_ intentBuilder
            (Context context)
    {
        return new AddCallBlockActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only on platforms older than ECLAIR does a first back press (repeat count 0) go to
        // onBackPressed; newer versions route back to it themselves, and every key still reaches
        // super.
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
        // If the submit button is missing from the layout no listener is set, and initToolbar
        // still runs.
        callNumberInput = ((EditText) hasViews.findViewById(R.id
                .input_block_call));
        {
            View view = hasViews.findViewById(R.id.btn_submit_block);
            if (view != null)
            {
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        submitBlockedNumber();
                    }
                });
            }
        }
        initToolbar();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<AddCallBlockActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context)
        {
            super(context, AddCallBlockActivity_.class);
        }
    }

}
