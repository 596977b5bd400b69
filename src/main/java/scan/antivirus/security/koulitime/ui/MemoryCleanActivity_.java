/*
 * Adds view binding, click wiring and a launch helper to MemoryCleanActivity. onCreate installs
 * this instance's notifier during the superclass creation, then sets the memory-clean layout. Each
 * setContentView overload then calls onViewChanged. That method looks up every view field by id
 * and attaches the done-text and clean-button click handlers. It calls initView only after all
 * that. initView uses listView, counterView, loadingView and contentLayout, so it must run after
 * they are assigned.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.views.HoloCircularProgressBar;
import scan.antivirus.security.koulitime.views.RotateLoading;
import scan.antivirus.security.koulitime.views.textcounter.CounterView;

public final class MemoryCleanActivity_
        extends MemoryCleanActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listener registration inside the superclass onCreate goes to this instance's notifier;
        // the old notifier is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged through notifyViewChanged, which leads into
        // initView.
        setContentView(R.layout.activity_memory_clean);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the hierarchy is set, so the lookups below find the new views.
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
     * Builds intents aimed at this subclass, so the view binding runs on launch.
     */
    public static MemoryCleanActivity_.IntentBuilder_ getIntentBuilder(Context context) {
        return new MemoryCleanActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles BACK by hand only below ECLAIR and only for a first, non-repeated press. Newer
        // levels call onBackPressed themselves.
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
        // Each view id maps to one field. For example, unitText is bound to progress_text and
        // iconView to boost_progress_image.
        statusText = ((TextView) hasViews.findViewById(R.id.cleaning_status_text));
        resultLayout = ((RelativeLayout) hasViews.findViewById(R.id.result_layout));
        summaryLayout = ((LinearLayout) hasViews.findViewById(R.id.summary_layout));
        doneLayout = ((RelativeLayout) hasViews.findViewById(R.id.done_layout));
        contentLayout = ((RelativeLayout) hasViews.findViewById(R.id.content_layout));
        loadingView = ((RotateLoading) hasViews.findViewById(R.id.loading_view));
        unitText = ((TextView) hasViews.findViewById(R.id.progress_text));
        doneText = ((TextView) hasViews.findViewById(R.id.done_text));
        overlayView = hasViews.findViewById(R.id.overlay);
        iconView = ((ImageView) hasViews.findViewById(R.id.boost_progress_image));
        progressView = ((HoloCircularProgressBar) hasViews.findViewById(R.id.boost_progress_view));
        headerLayout = ((RelativeLayout) hasViews.findViewById(R.id.header_layout));
        counterView = ((CounterView) hasViews.findViewById(R.id.counter_view));
        listView = ((RecyclerView) hasViews.findViewById(R.id.processes_list));
        progressLayout = ((RelativeLayout) hasViews.findViewById(R.id.progress_layout));
        cleanButton = ((Button) hasViews.findViewById(R.id.btn_clean));
        // Handlers are attached only when the view exists in this layout. A missing view is
        // skipped instead of throwing.
        if (doneText != null) {
            doneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the done text ends the activity through close().
                    close();
                }
            });
        }
        if (cleanButton != null) {
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clean button's click is the only path that starts a boost here.
                    startBoost();
                }
            });
        }
        // Runs after every field and handler is in place, because initView uses the bound views
        // straight away.
        initView();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<MemoryCleanActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MemoryCleanActivity_.class);
        }

    }

}
