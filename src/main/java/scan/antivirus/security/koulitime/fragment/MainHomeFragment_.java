/*
 * Subclass of MainHomeFragment that inflates fragment_main_home when the base class provides no
 * view. It then binds the rotating frame, wires the four action buttons to their methods and
 * starts the animation. onCreate registers the fragment with its own OnViewChangedNotifier, and
 * onViewCreated fires it so onViewChanged runs once per created view. findViewById is limited to
 * the current root view. A nested builder creates instances carrying its argument bundle.
 */
package scan.antivirus.security.koulitime.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class MainHomeFragment_ extends MainHomeFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration must happen while this fragment's notifier is current; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewChangedListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null whenever no view is held, so lookups outside the view's lifetime return null.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_home, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // After this, findViewById returns null until a new view is created.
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
        animationFrame = (FrameLayout) hasViews.findViewById(R.id.frameLayout);
        View view_memory = hasViews.findViewById(R.id.btnMemory);
        // Each button is optional in the layout; a missing one is skipped without error.
        if (view_memory != null) {
            view_memory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMemoryClean();
                }
            });
        }
        View view_cleaner = hasViews.findViewById(R.id.btnCleaner);
        if (view_cleaner != null) {
            view_cleaner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cleaner and full scan may stop at a permission request before any
                    // activity opens.
                    startCleaner();
                }
            });
        }
        View view_fullscan = hasViews.findViewById(R.id.btnMalFullScan);
        if (view_fullscan != null) {
            view_fullscan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFullScan();
                }
            });
        }
        View view_quickscan = hasViews.findViewById(R.id.btnMalQuickScan);
        if (view_quickscan != null) {
            view_quickscan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startQuickScan();
                }
            });
        }
        // Runs after animationFrame is assigned above, since the animation is started on it
        // without a null check.
        startFrameAnimation();
    }

    public static MainHomeFragment_.FragmentBuilder_ builder() {
        return new MainHomeFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MainHomeFragment> {

        @Override
        public MainHomeFragment build() {
            // Returns the subclass so view binding and button wiring take place, with the
            // builder's bundle as arguments.
            MainHomeFragment_ fragment_ = new MainHomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
