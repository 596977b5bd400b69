/*
 * Subclass of HomeAppLockFragment that inflates fragment_home_applock when the base class gives no
 * view. It then binds the count label, status label, app list and progress bar, and calls
 * initAppList. onCreate registers the fragment with a private OnViewChangedNotifier, and
 * onViewCreated fires it so onViewChanged runs once the view hierarchy exists. A nested builder
 * creates instances carrying its argument bundle.
 */
package scan.antivirus.security.koulitime.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class HomeAppLockFragment_ extends HomeAppLockFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap wraps the registration so it goes to this fragment's notifier; the old
        // one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_applock, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the root first makes findViewById return null from then on; the base
        // onDestroyView then cancels any load still running.
        rootView = null;
        super.onDestroyView();
    }

    private void registerViewChangedListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        countText = (TextView) hasViews.findViewById(R.id.txtCount);
        statusText = (TextView) hasViews.findViewById(R.id.txtMsg);
        appRecyclerView = (RecyclerView) hasViews.findViewById(R.id.rycApps);
        loadingBar = (ProgressBar) hasViews.findViewById(R.id.progress);
        // The listener is set only when txtMsg exists in the layout; a tap leads to the
        // overlay-permission check and then to the service toggle.
        if (statusText != null) {
            statusText.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestOverlayPermission();
                        }
                    });
        }
        // initAppList runs last because it uses appRecyclerView, loadingBar and countText bound
        // above.
        initAppList();
    }

    public static HomeAppLockFragment_.FragmentBuilder_ builder() {
        return new HomeAppLockFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, HomeAppLockFragment> {

        @Override
        public HomeAppLockFragment build() {
            // Returns the subclass so view binding takes place; args is the builder's bundle,
            // attached as the fragment's arguments.
            HomeAppLockFragment_ fragment_ = new HomeAppLockFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
