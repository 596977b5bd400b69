/*
 * Subclass of ImageDetailFragment that reads the "mPosition" argument in onCreate and inflates
 * fragment_image_detail when the base class supplies no view. After the view is created, it binds
 * the two layouts and calls updateLayoutVisibility. The nested builder's position method writes
 * the same "mPosition" key that restorePosition reads. For example, a fragment built with
 * position(3) shows otherPositionLayout.
 */
package scan.antivirus.security.koulitime.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import scan.antivirus.security.koulitime.R;

public final class ImageDetailFragment_ extends ImageDetailFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while registering, then puts back the previous
        // one after super.onCreate.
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
            rootView = inflater.inflate(R.layout.fragment_image_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void registerViewChangedListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The position is restored here, during onCreate, so it is already set when onViewChanged
        // uses it.
        restorePosition();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        otherPositionLayout = (LinearLayout) hasViews.findViewById(R.id.otherPositionLayout);
        zeroPositionLayout = (LinearLayout) hasViews.findViewById(R.id.zeroPositionLayout);
        // Both layouts must be bound first, because updateLayoutVisibility uses them without null
        // checks.
        updateLayoutVisibility();
    }

    public static ImageDetailFragment_.FragmentBuilder_ builder() {
        return new ImageDetailFragment_.FragmentBuilder_();
    }

    private void restorePosition() {
        Bundle args = getArguments();
        // Missing arguments or a missing key leave position unchanged, which is 0 for a fresh
        // instance.
        if (args != null) {
            if (args.containsKey("mPosition")) {
                position = args.getInt("mPosition");
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ImageDetailFragment> {

        @Override
        public ImageDetailFragment build() {
            ImageDetailFragment_ fragment_ = new ImageDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the value under the key restorePosition reads and returns the builder for
         * chaining.
         */
        public ImageDetailFragment_.FragmentBuilder_ position(int position) {
            args.putInt("mPosition", position);
            return this;
        }
    }
}
