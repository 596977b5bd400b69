/*
 * Connects DownloadedFilesActivity to the activity_downloaded_files layout. onCreate swaps in its
 * own view-change notifier during super.onCreate, registers itself, restores the previous notifier
 * and sets the layout; setContentView then calls notifyViewChanged, reaching onViewChanged. There
 * fileList and deleteButton are bound, the button is hooked to onDeleteButtonClick and setupList
 * runs. intentBuilder produces intents that start this subclass.
 */
package scan.antivirus.security.koulitime.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class DownloadedFilesActivity_ extends DownloadedFilesActivity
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
        // The old notifier comes back before setContentView, which notifies this instance's own
        // notifier field directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_downloaded_files);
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

    public static DownloadedFilesActivity_.IntentBuilder_ intentBuilder
            (Context context)
    {
        return new DownloadedFilesActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Below ECLAIR, a first back press (repeat count 0) calls onBackPressed, which in this
        // screen finishes the activity; the event still goes to super.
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
        fileList = ((RecyclerView) hasViews.findViewById(R.id.fileList));
        // The delete button is found by id okDelete in the activity layout; the confirm dialog's
        // OK button with the same id lives in a separate dialog view.
        deleteButton = ((Button) hasViews.findViewById(R.id.okDelete));
        {
            if (deleteButton != null)
            {
                deleteButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        onDeleteButtonClick();
                    }
                });
            }
        }
        // setupList runs whether or not deleteButton was found, and it uses both fileList and
        // deleteButton at once, so both ids must exist in the layout.
        setupList();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<DownloadedFilesActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context)
        {
            super(context, DownloadedFilesActivity_.class);
        }
    }

}
