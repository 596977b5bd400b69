/*
 * Lists installed applications in a RecyclerView with each one's icon, label and the size of its
 * APK file. Taps on a row's action view are forwarded to OnClickUnInstall with the row position.
 * The mode value given at construction decides whether that action view is shown.
 */
package scan.antivirus.security.koulitime.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.utils.Utils;

public class AppManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ApplicationInfo> apps;
    private PackageManager packageManager;
    private OnClickUnInstall listener;
    private int mode;

    public AppManagerAdapter(Context context, int mode, List<ApplicationInfo> apps, OnClickUnInstall listener) {
        this.apps = apps;
        this.listener = listener;
        this.mode = mode;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_manager, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof ViewHolderItem) {
            ViewHolderItem item = (ViewHolderItem) holder;
            ApplicationInfo app = apps.get(position);
            // A null entry leaves icon, name and size unset but still gets the action view's
            // visibility and listener.
            if (app != null) {
                item.iconView.setImageDrawable(app.loadIcon(packageManager));
                item.nameView.setText(app.loadLabel(packageManager));
                // Size is the length of the file at publicSourceDir; File.length() returns 0 when
                // the file cannot be read, which then formats as a zero size.
                File file = new File(app.publicSourceDir);
                item.sizeView.setText(Utils.formatBytes(file.length()));
            }
            // Only mode 0 shows the action; INVISIBLE rather than GONE keeps the row layout the
            // same in every mode.
            item.actionView.setVisibility(mode == 0 ? View.VISIBLE : View.INVISIBLE);
            item.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position captured at bind time is passed, so the listener must index
                        // the same apps list this adapter holds.
                        listener.onUninstallClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView reuses a holder
        // only for the position it was created for.
        return position;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    private class ViewHolderItem extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        private TextView actionView;

        ViewHolderItem(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.app_manager_icon);
            nameView = (TextView) view.findViewById(R.id.app_manager_name);
            sizeView = (TextView) view.findViewById(R.id.app_manager_size);
            actionView = (TextView) view.findViewById(R.id.action);
        }
    }

    public interface OnClickUnInstall {
        void onUninstallClick(int position);
    }
}
