/*
 * Wires CallBlockActivity to the activity_call_block layout: it binds callBlockList, hooks the add
 * button to openAddBlockActivity and then calls initViews, which needs the bound list. The binding
 * runs in onViewChanged, reached through notifyViewChanged from each setContentView variant. It
 * also re-declares the bus handler for AddCallBlockEvent with @Subscribe on this class, delegating
 * to the parent. intentBuilder starts this subclass so all of that wiring applies.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.eventbus.AddCallBlockEvent;

public final class CallBlockActivity_ extends CallBlockActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier    viewChangedNotifier = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The global notifier is replaced by this instance's own only while super.onCreate runs,
        // with this activity registered as its listener; the old notifier is restored before
        // setContentView fires the callback.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier
                (viewChangedNotifier);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_call_block);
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

    public static CallBlockActivity_.IntentBuilder_ intentBuilder
            (Context context)
    {
        return new CallBlockActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below ECLAIR a back press with repeat count 0 is routed to onBackPressed; the key event
        // is then passed to super in all cases.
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
        // initViews runs even when the add button is absent, but it calls methods on
        // callBlockList, so the layout must contain call_block_list.
        callBlockList = ((RecyclerView) hasViews.findViewById(R.id
                .call_block_list));
        {
            View view = hasViews.findViewById(R.id.btn_add_block);
            if (view != null)
            {
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        openAddBlockActivity();
                    }
                });
            }
        }
        initViews();
    }

    @Subscribe
    @Override
    public void addBlockCall(AddCallBlockEvent event)
    {

        // Only delegates: the annotation on this override marks the handler on the concrete class,
        // and the reload logic stays in the parent.
        super.addBlockCall(event);
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CallBlockActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context)
        {
            super(context, CallBlockActivity_.class);
        }
    }

}
