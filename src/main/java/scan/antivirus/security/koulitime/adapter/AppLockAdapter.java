/*
 * Binds a mixed list of header and app rows into a RecyclerView for locking apps, and filters it
 * by app name. Each row's switch and lock icon are read from the SharedPreference entry list
 * through isLocked and isHidden. The two click handlers write back to that same list with flag "0"
 * or "1". The list is held twice: allItems is the full set that ArrayFilter searches, and items is
 * what is shown, replaced whole in publishResults. OnApplicationListener is told after each switch
 * toggle.
 */
package scan.antivirus.security.koulitime.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.model.AppInfo;
import scan.antivirus.security.koulitime.model.AppLock;
import scan.antivirus.security.koulitime.utils.SharedPreference;
import scan.antivirus.security.koulitime.views.SwipeLayout;

public class AppLockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rows currently shown; any row whose getAppInfo() is null is treated as a header by
     * getItemViewType.
     */
    private List<AppLock> items;
    /**
     * Monitor held while the empty-prefix branch of performFiltering reads allItems.
     */
    private final Object lock = new Object();
    private List<AppLock> allItems;
    private Context context;
    private ArrayFilter filter;
    private SharedPreference preferences;
    private OnApplicationListener listener;

    public AppLockAdapter(List<AppLock> items, Context context, OnApplicationListener listener) {
        this.items = items;
        this.context = context;
        preferences = new SharedPreference();
        this.listener = listener;
        // allItems keeps the full list the filter searches, while items is replaced by each
        // filter result.
        allItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ITEM's value falls through to the header layout, so this
        // method and getItemViewType must agree on the two values.
        if (viewType == TypeView.TYPE_ITEM.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_lock, parent, false);
            return new ViewHolderItem(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_lock_header, parent, false);
        return new ViewHolderHeader(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderItem) {
            final ViewHolderItem item = (ViewHolderItem) holder;
            // Binding reads items, not allItems, so positions refer to the currently filtered
            // list.
            final AppInfo appInfo = items.get(position).getAppInfo();
            item.nameView.setText(appInfo.getName());
            // setBackground exists only from API 16 (Jelly Bean), so older devices use the
            // deprecated setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                item.iconView.setBackgroundDrawable(appInfo.getIcon());
            } else {
                item.iconView.setBackground(appInfo.getIcon());
            }
            // only the row at position 1 shows the looping animation
            if (position == 1){
                item.animIcon.setVisibility(View.VISIBLE);
                item.animIcon.setBackgroundResource(R.drawable.anim_lock_hint);
                // The background comes from the resource set just above, so that resource must be
                // an animation-list for this cast to hold; turning off one-shot keeps the hint
                // looping.
                AnimationDrawable anim= (AnimationDrawable) item.animIcon.getBackground();
                anim.setOneShot(false);
                anim.start();
            } else {
                // Hiding the view on every other row matters because recycled holders may still
                // carry the animation from row 1.
                item.animIcon.setVisibility(View.GONE);
            }
            // Each of these two checks rescans the whole stored list, so every bind makes two
            // passes over the preferences, and both branches are set explicitly so a recycled
            // holder never keeps the previous row's state.
            if (isHidden(appInfo.getPackageName())) {
                item.lockIcon.setVisibility(View.VISIBLE);
            } else {
                item.lockIcon.setVisibility(View.GONE);
            }
            if (isLocked(appInfo.getPackageName())) {
                item.lockSwitch.setChecked(true);
            } else {
                item.lockSwitch.setChecked(false);
            }
            // Tapping the row flips the switch from its on-screen state, writes or removes the
            // matching flag "0" entry, then notifies the listener; nothing is rebound, so the
            // switch is the only visual update.
            item.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.lockSwitch.isChecked()) {
                        item.lockSwitch.setChecked(true);
                        preferences.addLockedApp(context, appInfo.getPackageName(), "0");
                    } else {
                        item.lockSwitch.setChecked(false);
                        preferences.removeLockedApp(context, appInfo.getPackageName(), "0");
                    }
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            });
            item.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the swipe layout, then toggles the flag "1" entry based on whether
                    // the lock icon is currently showing, not on a fresh read of the preferences.
                    item.swipeLayout.close();
                    if (item.lockIcon.getVisibility() == View.VISIBLE) {
                        preferences.removeLockedApp(context, appInfo.getPackageName(), "1");
                        item.lockIcon.setVisibility(View.GONE);
                    } else {
                        preferences.addLockedApp(context, appInfo.getPackageName(), "1");
                        item.lockIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            ViewHolderHeader header = (ViewHolderHeader) holder;
            // Header rows take their text from getHeader(); getItemViewType routes a row here only
            // when getAppInfo() is null.
            header.titleView.setText(items.get(position).getHeader());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a list of [header, app, app] gives types 1, 2, 2, so only position 0 inflates
        // item_app_lock_header.
        return (items.get(position).getAppInfo() == null) ? TypeView.TYPE_HEADER.getValue() : TypeView.TYPE_ITEM.getValue();
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView iconView;
        private SwitchCompat lockSwitch;
        private LinearLayout container;
        private RelativeLayout clickArea;
        private SwipeLayout swipeLayout;
        private ImageView lockIcon;
        private ImageView animIcon;

        private ViewHolderItem(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.container);
            nameView = (TextView) view.findViewById(R.id.app_lock_name);
            iconView = (ImageView) view.findViewById(R.id.icon);
            lockIcon = (ImageView) view.findViewById(R.id.lock_icon);
            animIcon = (ImageView) view.findViewById(R.id.anim_icon);
            lockSwitch = (SwitchCompat) view.findViewById(R.id.lock_status);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
            clickArea = (RelativeLayout) view.findViewById(R.id.click_area);
        }
    }

    // stored entries have the form "<package><--->flag"; flag "0" marks a locked app
    public boolean isLocked(String packageName) {
        // Splits each entry on the separator and returns true at the first entry whose first part
        // equals packageName and whose second part equals "0"; a null list or no match gives
        // false. Example: entry "com.x<--->0" counts as locked for com.x, while "com.x<--->1" does
        // not.
        List<String> list = preferences.getLockedApps(context);
        if (list != null) {
            for (String s : list) {
                String[] separated = s.split("<--->");
                if (separated.length == 0) {
                    continue;
                }
                if (separated[1].equals("0") && separated[0].equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // same entry format; flag "1" is toggled from the swipe action
    public boolean isHidden(String packageName) {
        // Same scan as isLocked but matching the second part "1", so one package can hold both a
        // "0" and a "1" entry and show the switch on and the lock icon at once.
        List<String> list = preferences.getLockedApps(context);
        if (list != null) {
            for (String s : list) {
                String[] separated = s.split("<--->");
                if (separated.length == 0) {
                    continue;
                }
                if (separated[1].equals("1") && separated[0].equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {

        private TextView titleView;

        private ViewHolderHeader(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.header_title);
        }
    }

    private enum TypeView {

        /**
         * These numbers are the view type ids handed to RecyclerView; they only need to differ
         * from each other.
         */
        TYPE_HEADER(1),
        TYPE_ITEM(2);

        private final int value;

        private TypeView(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused, so every caller shares one ArrayFilter instance.
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // An empty prefix restores the full list, headers included, by handing back the
            // allItems reference itself rather than a copy.
            if (prefix.length() == 0) {
                synchronized (lock) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            } else {
                // Names are lowercased and stripped of spaces, but the prefix is only lowercased.
                // Example: prefix "Ma" becomes "ma" and matches "Maps App" (compared as
                // "mapsapp"), while prefix "my a" cannot match "My App" because the space stays in
                // the prefix.
                String prefixString = prefix.toString().toLowerCase();
                List<AppLock> values = new ArrayList<>();
                for (int i = 0; i < allItems.size(); i++) {
                    AppInfo appInfo = allItems.get(i).getAppInfo();
                    // Header rows have no AppInfo, so any non-empty search drops them.
                    if (appInfo != null) {
                        String valueText = appInfo.getName().toLowerCase().replace(" ", "").trim();
                        if (valueText.startsWith(prefixString)) {
                            values.add(allItems.get(i));
                        }
                    }
                }
                results.values = values;
                results.count = values.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering and replaces only items; allItems stays
            // untouched, so a later search still sees every row.
            items = (List<AppLock>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Fired after each switch toggle from a row tap, not after the swipe-area lock icon toggle.
     */
    public interface OnApplicationListener {
        void onChanged();
    }
}
