/*
 * Builds a three-entry navigation drawer and starts the matching activity when a row is tapped.
 * initDrawer fills drawerItems with an icon, a label and a prebuilt Intent for app lock, software
 * management and call blocking. It then hands that list to a DrawerAdapter laid out by a vertical
 * LinearLayoutManager. The click listener maps the tapped row back to an item and starts its
 * stored Intent, so drawerRecyclerView must be bound before initDrawer runs.
 */
package scan.antivirus.security.koulitime.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.adapter.DrawerAdapter;
import scan.antivirus.security.koulitime.model.DrawerItem;
import scan.antivirus.security.koulitime.ui.CallBlockActivity_;
import scan.antivirus.security.koulitime.ui.SoftwareManageActivity_;
import scan.antivirus.security.koulitime.ui.applock.SplashAppLockActivity_;

public class DrawerFragment extends Fragment {

    /**
     * Set by the subclass before initDrawer is called; the click listener also reads it to find
     * the tapped row's adapter position.
     */
    protected RecyclerView drawerRecyclerView;

    /**
     * Insertion order sets the menu order: index i holds the entry shown at adapter row i + 1.
     */
    private List<DrawerItem> drawerItems = new ArrayList<>();

    /**
     * Called after drawerRecyclerView is bound. Each call rebuilds the three items, so a recreated
     * view does not duplicate the menu.
     */
    protected void initDrawer() {
        drawerItems.clear();
        drawerItems.add(new DrawerItem(
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_drawer_lock),
                getString(R.string.drawer_applock),
                SplashAppLockActivity_.createIntentBuilder(getActivity()).get()));

        drawerItems.add(new DrawerItem(
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_drawer_software),
                getString(R.string.drawer_software),
                SoftwareManageActivity_.intentBuilder(getActivity()).get()));

        drawerItems.add(new DrawerItem(
                ContextCompat.getDrawable(getActivity(), R.drawable.ic_drawer_callblock),
                getString(R.string.drawer_call_block),
                CallBlockActivity_.intentBuilder(getActivity()).get()));

        // The adapter position is one ahead of the item index
        DrawerAdapter adapter = new DrawerAdapter(getActivity(),
                drawerItems,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: tapping the first menu row, adapter position 1, gives index 0
                        // and opens the app lock screen.
                        int index = drawerRecyclerView.getChildAdapterPosition(view) - 1;
                        // Each Intent was built once in initDrawer and is reused on every tap.
                        startActivity(drawerItems.get(index).getIntent());
                    }
                }
        );

        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        drawerRecyclerView.setAdapter(adapter);
    }
}
