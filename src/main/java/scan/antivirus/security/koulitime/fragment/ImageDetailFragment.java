/*
 * Switches between two layouts by page position: position 0 shows zeroPositionLayout and hides
 * otherPositionLayout, and any other value does the reverse.
 */
package scan.antivirus.security.koulitime.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

public class ImageDetailFragment extends Fragment {

    /**
     * Stays 0 when no position was supplied, which selects the zero-position layout.
     */
    protected int position;

    protected LinearLayout otherPositionLayout;

    protected LinearLayout zeroPositionLayout;

    void updateLayoutVisibility() {

        if (position != 0) {
            zeroPositionLayout.setVisibility(View.GONE);
            otherPositionLayout.setVisibility(View.VISIBLE);
        } else {
            zeroPositionLayout.setVisibility(View.VISIBLE);
            otherPositionLayout.setVisibility(View.GONE);
        }


    }

}
