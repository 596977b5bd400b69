/*
 * Drives a two-level expandable RecyclerView list of groups and their entries, reading every
 * count, id and row field from an AbstractExpandableDataProvider. Group rows show either a
 * spinning loader or a selection switch, plus title, total size and an expand arrow. Child rows
 * show either a download action or an entry with icon, size, date and check box. All clicks go by
 * position to OnHandleItemClickListener and the adapter changes no data itself, so the provider
 * must be updated and the adapter notified for new state to appear.
 */
package scan.antivirus.security.koulitime.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.model.AbstractExpandableDataProvider;
import scan.antivirus.security.koulitime.utils.Utils;
import scan.antivirus.security.koulitime.views.RotateLoadingClean;

public class CleanAdapter extends AbstractExpandableItemAdapter<
        CleanAdapter.MyGroupViewHolder,
        CleanAdapter.MyChildViewHolder
        > {

    private AbstractExpandableDataProvider dataProvider;
    private OnHandleItemClickListener listener;
    private Context context;

    public CleanAdapter(Context context, AbstractExpandableDataProvider dataProvider, OnHandleItemClickListener listener) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.listener = listener;
        // Stable ids let the expandable list track rows across changes, so getGroupId and
        // getChildId must return the same value for the same item for as long as it exists.
        setHasStableIds(true);
    }

    @Override
    public int getGroupCount() {
        return dataProvider.getGroupCount();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return dataProvider.getChildCount(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return dataProvider.getGroupItem(groupPosition).getGroupId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return dataProvider.getChildItem(groupPosition, childPosition).getChildId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // One view type for groups and one for children, so any group holder can be rebound to any
        // group.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clean_group, parent, false);
        return new MyGroupViewHolder(view);
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clean_child, parent, false);
        return new MyChildViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(final MyGroupViewHolder holder, final int groupPosition, int viewType) {
        AbstractExpandableDataProvider.BaseData groupItem = dataProvider.getGroupItem(groupPosition);
        // While loading, the switch is hidden so no selection can be made; stop() runs in the
        // other branch because a recycled holder may still be spinning from a loading group.
        if (groupItem.isLoading()){
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.loadingView.start();
            holder.selectSwitch.setVisibility(View.GONE);
        } else {
            holder.loadingView.stop();
            holder.loadingView.setVisibility(View.GONE);
            holder.selectSwitch.setVisibility(groupItem.isShowSelected() ? View.VISIBLE : View.GONE);
        }
        holder.titleView2.setText(groupItem.getText());
        holder.sizeView2.setText(Utils.formatBytes(groupItem.getSize()));
        // The arrow follows the provider's isExpand flag, not the list's own expanded state, so
        // whoever expands groups must keep that flag in step.
        if (groupItem.isExpand()){
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_up);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.ic_arrow_down);
        }
        // The checked state is applied even when the switch is hidden, so it is already right when
        // the switch reappears.
        holder.selectSwitch.setChecked(groupItem.isSelected());
        holder.selectSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // The switch toggles itself on screen; the listener must update the group's
                    // selected flag or the next bind resets it.
                    listener.onGroupClick(groupPosition);
                }
            }
        });
        // Marking the row clickable is what lets onCheckCanExpandOrCollapseGroup allow expanding
        // by tapping the group.
        holder.itemView.setClickable(true);
    }

    @Override
    public void onBindChildViewHolder(final MyChildViewHolder holder, final int groupPosition, final int childPosition, int viewType) {
        AbstractExpandableDataProvider.ChildData childItem = dataProvider.getChildItem(groupPosition, childPosition);
        // A download child swaps the content area for an action button whose click reports only
        // the group position.
        if (childItem.isDownload()){
            holder.actionContainer.setVisibility(View.VISIBLE);
            holder.contentContainer.setVisibility(View.GONE);
            holder.actionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onDownloadClick(groupPosition);
                    }
                }
            });
        } else {
            holder.actionContainer.setVisibility(View.GONE);
            holder.contentContainer.setVisibility(View.VISIBLE);
        }
        // Falls back to ic_default_app when the entry has no icon.
        holder.iconView.setImageDrawable(childItem.getIcon() != null ? childItem.getIcon() : ContextCompat.getDrawable(context, R.drawable.ic_default_app));
        holder.titleView.setText(childItem.getText());
        holder.sizeView.setText(Utils.formatBytes(childItem.getSize()));
        // Every child repeats its group's total size, read from the group at bind time.
        holder.totalSizeView.setText(Utils.formatBytes(dataProvider.getGroupItem(groupPosition).getSize()));
        holder.dateView.setText(childItem.getDateCreated());
        // INVISIBLE keeps the check box's space, so rows line up whether or not selection is
        // offered.
        holder.selectBox.setVisibility(childItem.isShowSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.selectBox.setChecked(childItem.isSelected());
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onChildClick(groupPosition, childPosition);
                }
            }
        });
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Expansion is allowed only when the group row is both enabled and clickable; binding
        // always sets clickable, so the enabled flag decides.
        return holder.itemView.isEnabled() &&
                holder.itemView.isClickable();
    }

    /**
     * Looks up every child-row view; group holders inherit these fields and add their own group
     * views on top.
     */
    public abstract static class MyBaseViewHolder extends AbstractExpandableItemViewHolder {

        public LinearLayout actionContainer;
        public LinearLayout contentContainer;
        public ImageView iconView;
        public TextView titleView;
        public TextView sizeView;
        public TextView dateView;
        public TextView totalSizeView;
        public CheckBox selectBox;

        public MyBaseViewHolder(View v) {
            super(v);
            actionContainer = (LinearLayout) v.findViewById(R.id.button_container);
            contentContainer = (LinearLayout) v.findViewById(R.id.container_content);
            iconView = (ImageView) v.findViewById(R.id.item_icon);
            titleView = (TextView) v.findViewById(R.id.title);
            sizeView = (TextView) v.findViewById(R.id.size);
            dateView = (TextView) v.findViewById(R.id.date);
            totalSizeView = (TextView) v.findViewById(R.id.text_size);
            selectBox = (CheckBox) v.findViewById(R.id.select);
        }
    }

    public static class MyGroupViewHolder extends MyBaseViewHolder {

        public SwitchCompat selectSwitch;
        public TextView titleView2;
        public TextView sizeView2;
        public ImageView arrowIcon;
        public RotateLoadingClean loadingView;

        public MyGroupViewHolder(View v) {
            super(v);
            selectSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_box);
            titleView2 = (TextView) itemView.findViewById(R.id.title_2);
            sizeView2 = (TextView) itemView.findViewById(R.id.size_2);
            arrowIcon = (ImageView) itemView.findViewById(R.id.ic_arrow);
            loadingView = (RotateLoadingClean) itemView.findViewById(R.id.loading);
        }
    }

    public static class MyChildViewHolder extends MyBaseViewHolder {

        public MyChildViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Callbacks receive adapter positions.
     */
    public interface OnHandleItemClickListener {
        void onGroupClick(int groupPosition);
        void onChildClick(int groupPosition, int childPosition);
        void onDownloadClick(int groupPosition);
    }
}
