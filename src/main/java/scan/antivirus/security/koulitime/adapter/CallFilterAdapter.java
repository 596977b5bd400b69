/*
 * Shows a list of strings, one per row with a delete icon, and reports a delete tap to
 * OnClickItemListener with the row position. Removing the entry and refreshing the adapter are
 * left to the listener.
 */
package scan.antivirus.security.koulitime.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import scan.antivirus.security.koulitime.R;

public class CallFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> items;
    private OnClickItemListener listener;

    /**
     * The listener is called with no null check, so a null listener makes any delete tap throw
     * NullPointerException.
     */
    public CallFilterAdapter(List<String> items, OnClickItemListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder itemHolder = (ViewHolder) holder;
            itemHolder.textView.setText(items.get(position));
            itemHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is fixed when the row is bound; after a removal, rows must be
                    // rebound before their positions line up with items again.
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Per-position view types keep each holder tied to a single position.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private ImageView deleteView;

        ViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.phone_number);
            deleteView = (ImageView) view.findViewById(R.id.delete);
        }
    }

    public interface OnClickItemListener {
        void onItemClick(int position);
    }
}
