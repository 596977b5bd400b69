/*
 * Binds CleanerNewFragment's views through the AndroidAnnotations view-change notifier and
 * supplies its layout. onCreate registers this fragment on its own notifier, and onCreateView
 * inflates fragment_clean_new when the parent returns no view. onViewCreated then fires the
 * notifier, which calls onViewChanged to look up the views, attach the two click handlers and run
 * setupData. Because the views are bound before setupData, the base class can use them there, and
 * every new view rebuilds the list and restarts the cache scan. FragmentBuilder_ creates instances
 * that carry the builder's arguments.
 */
package scan.antivirus.security.koulitime.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class CleanerNewFragment_ extends CleanerNewFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This class's notifier is current only while super.onCreate runs. registerNotifier must
        // follow the swap so that this fragment registers on that notifier, and the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView, no views can be found and null is returned.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it supplies one, otherwise inflates the cleaner layout without
        // attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clean_new, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super runs, so lookups made during teardown return null instead of stale
        // views.
        rootView = null;
        super.onDestroyView();
    }

    private void registerNotifier(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source, now that rootView exists.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    public static  FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        cleanIcon = ((ImageView) hasViews.findViewById(R.id.clean_action));
        animatedIcon = ((ImageView) hasViews.findViewById(R.id.clean_icon_animated));
        cleanButton = ((Button) hasViews.findViewById(R.id.button_clean));
        statusIcon = ((ImageView) hasViews.findViewById(R.id.iv_status_icon));
        clickableText = ((TextView) hasViews.findViewById(R.id.clickable_text));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_clean));
        cleanLayout = ((LinearLayout) hasViews.findViewById(R.id.cleaning_layout));
        // Each click handler is attached only if the layout contains that view.
        if (clickableText!= null) {
            clickableText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CleanerNewFragment_.this.closeScreen();
                }

            }
            );
        }
        if (cleanButton!= null) {
            cleanButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CleanerNewFragment_.this.startCleaning();
                }

            }
            );
        }
        // Called last, so every view field is set before setupData uses them.
        setupData();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_ , CleanerNewFragment >
    {


        @Override
        public CleanerNewFragment build() {
            CleanerNewFragment_ fragment_ = new CleanerNewFragment_();
            // args holds whatever arguments were put into the builder.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
