/*
 * Fragment subclass that binds views and arguments for SoftwareManageFragment. During onCreate it
 * reads the "position" argument into listMode. It also registers itself for view notifications on
 * its own notifier. onCreateView uses the parent's view, or inflates activity_my_apps when the
 * parent returns none. onViewCreated fires the notifier, whose onViewChanged callback looks up the
 * loading view, recycler and overlay through rootView and then calls setupList. FragmentBuilder_
 * builds instances with the position stored in their arguments.
 */
package scan.antivirus.security.koulitime.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.views.RotateLoading;

public final class SoftwareManageFragment_
        extends SoftwareManageFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier, so the registration
        // inside init_ attaches this fragment to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so listMode already holds the argument value when the
        // parent's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups only succeed
        // between those calls.
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Inflated with attachToRoot false because the fragment framework adds the returned
            // view to container itself.
            rootView = inflater.inflate(R.layout.activity_my_apps, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so findViewById stops handing out views from a destroyed hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readPositionArgument();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, registered in init_, once rootView is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id absent from the layout leaves its field null; setupList runs only after all three
        // fields are assigned.
        loadingView = ((RotateLoading) hasViews.findViewById(R.id.loadingview));
        softwareRecyclerView = ((RecyclerView) hasViews.findViewById(R.id.softwareRecyclerView));
        loadingOverlay = hasViews.findViewById(R.id.loadingOverlay);
        setupList();
    }

    private void readPositionArgument() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("position")) {
                // listMode keeps its default when there are no arguments or no "position" key, as
                // with builder().build().
                listMode = args.getInt("position");
            }
        }
    }

    /**
     * position(3).build() gives a SoftwareManageFragment_ whose arguments hold position=3, which
     * readPositionArgument copies into listMode during onCreate.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SoftwareManageFragment> {

        @Override
        public SoftwareManageFragment build() {
            SoftwareManageFragment_ fragment_ = new SoftwareManageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ position(int position) {
            args.putInt("position", position);
            return this;
        }
    }

}
