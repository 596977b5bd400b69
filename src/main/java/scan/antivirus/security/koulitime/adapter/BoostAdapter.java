/*
 * Shows running processes as rows with icon, name, formatted memory use and a check box, and
 * reports check box taps to OnItemCheckedChangeListener by position. Checked state is read from
 * each AppProcessInfo on bind but never written here, so the listener is in charge of updating the
 * model.
 */
package scan.antivirus.security.koulitime.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.model.AppProcessInfo;
import scan.antivirus.security.koulitime.utils.Utils;

public class BoostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is used as given, so changes to it only appear after the owner calls a notify
     * method.
     */
    private List<AppProcessInfo> processes;
    private OnItemCheckedChangeListener listener;

    public BoostAdapter(List<AppProcessInfo> processes, OnItemCheckedChangeListener listener) {
        this.processes = processes;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_boost, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem item = (ViewHolderItem) holder;
            AppProcessInfo process = processes.get(position);
            item.iconView.setImageDrawable(process.icon);
            item.nameView.setText(process.appName);
            item.memoryView.setText(Utils.formatBytes(process.memory));
            // The check box is reset from process.checked on every bind; if the listener does not
            // update that field, rebinding the row restores the old state.
            item.checkBox.setChecked(process.checked);
            item.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Only the bound position is passed; the tapped check box has already
                        // toggled itself on screen.
                        listener.onItemChecked(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return processes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never shared between positions.
        return position;
    }

    private class ViewHolderItem extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;
        public TextView memoryView;
        public CheckBox checkBox;

        public ViewHolderItem(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.image);
            nameView = (TextView) itemView.findViewById(R.id.title);
            memoryView = (TextView) itemView.findViewById(R.id.size);
            checkBox = (CheckBox) itemView.findViewById(R.id.select);
        }
    }

    public interface OnItemCheckedChangeListener {
        void onItemChecked(int position);
    }
}
