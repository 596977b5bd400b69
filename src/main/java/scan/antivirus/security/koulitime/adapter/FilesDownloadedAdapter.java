/*
 * Shows a flat list of file entries, each a ChildData, in one row layout with icon, name,
 * formatted size, creation date and a selection checkbox. The list is indexed directly by
 * position, and each bind collapses the row's hidden section. Clicks on the row and on its
 * checkbox are passed as positions to the OnItemClickListener. The adapter only reads
 * isShowSelected and isSelected when binding, so changes to those flags appear once the row is
 * bound again.
 */
package scan.antivirus.security.koulitime.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.model.AbstractExpandableDataProvider;
import scan.antivirus.security.koulitime.utils.Utils;

public class FilesDownloadedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this initial list with the caller's list, which is kept by
     * reference, so later edits to that list reach the adapter.
     */
    private List<AbstractExpandableDataProvider.ChildData> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private Context context;

    /**
     * Caches every view of a file row; the hidden layout holds the description section, which
     * binding always collapses.
     */
    private class ViewHolderItem extends RecyclerView.ViewHolder {

        public LinearLayout visibleLayout;
        public LinearLayout hiddenLayout;

        public ImageView iconImage;
        public TextView nameText;
        public TextView sizeText;
        public TextView dateText;

        public TextView descriptionText;

        public CheckBox checkBox;

        public ViewHolderItem(View itemView) {
            super(itemView);

            this.hiddenLayout = (LinearLayout) itemView.findViewById(R.id.hidden_layout);

            this.visibleLayout = (LinearLayout) itemView.findViewById(R.id.visible_layout);

            this.iconImage = (ImageView) itemView.findViewById(R.id.item_icon_image);
            this.nameText = (TextView) itemView.findViewById(R.id.item_name_text);
            this.sizeText = (TextView) itemView.findViewById(R.id.item_size_text);
            this.dateText = (TextView) itemView.findViewById(R.id.item_date_text);

            this.descriptionText = (TextView) itemView.findViewById(R.id.item_description_text);

            this.checkBox = (CheckBox) itemView.findViewById(R.id.item_checkbox);
        }
    }

    public FilesDownloadedAdapter(Context context, List<AbstractExpandableDataProvider.ChildData> items, OnItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_file_view, viewGroup, false);
        return new ViewHolderItem(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        if (viewHolder instanceof ViewHolderItem) {
            ViewHolderItem holder = (ViewHolderItem) viewHolder;
            AbstractExpandableDataProvider.ChildData item = this.items.get(position);

            // Both visibilities are set on every bind so each row shows collapsed, with only the
            // summary part visible.
            holder.visibleLayout.setVisibility(View.VISIBLE);
            holder.hiddenLayout.setVisibility(View.GONE);
            // Falls back to the generic file icon when the entry has no icon of its own.
            holder.iconImage.setImageDrawable(item.getIcon() != null ? item.getIcon() :
                    ContextCompat.getDrawable(context, R.drawable.ic_file));
            holder.nameText.setText(item.getText());
            holder.sizeText.setText(Utils.formatBytes(item.getSize()));
            holder.dateText.setText(item.getDateCreated());

            // INVISIBLE rather than GONE keeps the checkbox's space, so the row's contents do not
            // shift when selection mode is switched.
            holder.checkBox.setVisibility(item.isShowSelected() ? View.VISIBLE : View.INVISIBLE);
            // setChecked does not fire an OnClickListener, so restoring the state here does not
            // report a selection.
            holder.checkBox.setChecked(item.isSelected());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; with null, a tap only toggles the checkbox itself
                    // and nothing is reported.
                    if (itemClickListener != null) {
                        itemClickListener.onItemCheckClick(position);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Both callbacks receive adapter positions, which index the same list given to the
     * constructor.
     */
    public interface OnItemClickListener {
        void onItemCheckClick(int position);
        void onItemClick(int position);
    }
}
