/*
 * Feeds a navigation drawer list with one wallpaper header at position 0, one row per DrawerItem,
 * and one footer after the last item. getItemCount adds two to the list size, getItemViewType maps
 * each position to a view type through the header and footer checks, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder shifts positions down by one to index the list,
 * and fills the header from the wallpaper read once in the constructor. The footer is never
 * rebound: its five action rows get click handlers when its holder is built, and use the adapter's
 * context to open settings, Facebook, store rating, sharing and email.
 */
package scan.antivirus.security.koulitime.adapter;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import scan.antivirus.security.koulitime.R;
import scan.antivirus.security.koulitime.model.DrawerItem;
import scan.antivirus.security.koulitime.ui.SettingsAppActivity_;
import scan.antivirus.security.koulitime.utils.ConfigApp;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept for the adapter's lifetime; the footer handlers use it to start activities, query the
     * package manager and show toasts.
     */
    private Context context;
    /**
     * Drawer entries only, without header or footer, so list position p reads items.get(p - 1).
     */
    private List<DrawerItem> items;
    /**
     * Read once in the constructor, so the header keeps this drawable even if the system wallpaper
     * changes later.
     */
    private Drawable wallpaper;
    /**
     * One listener shared by every item row; it receives only the clicked view, not the item or
     * its position.
     */
    private View.OnClickListener clickListener;

    public DrawerAdapter(Context context, List<DrawerItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.wallpaper = WallpaperManager.getInstance(context).getDrawable();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Values come from getItemViewType: 1 is an item row, 0 the header, and anything else,
        // which is 2, falls to the footer.
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_drawer_view, viewGroup, false);
            viewHolder = new ViewHolderItem(v);
        } else if (viewType == 0) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_drawer_view, viewGroup, false);
            viewHolder = new ViewHolderHeader(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.footer_drawer_view, viewGroup, false);
            viewHolder = new ViewHolderFooter(v);
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on holder class rather than view type; footer holders match neither branch
        // and stay as built.
        if (viewHolder instanceof ViewHolderItem) {
            // Minus one skips the header: with three items, positions 1 to 3 read indices 0 to 2,
            // while 0 is the header and 4 the footer.
            DrawerItem item = this.items.get(position - 1);
            ViewHolderItem holder = (ViewHolderItem) viewHolder;
            holder.titleText.setText(item.getTitle());
            holder.iconImage.setImageDrawable(item.getIcon());
            // Set on every bind because holders are recycled between rows.
            holder.itemView.setOnClickListener(clickListener);
        } else if (viewHolder instanceof ViewHolderHeader) {
            ViewHolderHeader holder = (ViewHolderHeader) viewHolder;
            holder.backgroundImage.setImageDrawable(wallpaper);
        }
    }

    // 0 = header, 2 = footer, 1 = drawer item
    @Override
    public int getItemViewType(int position) {
        // With an empty list the count is 2: position 0 is the header and position 1 equals size +
        // 1, so it is the footer and no item row appears.
        if (isHeaderPosition(position)) {
            return 0;
        } else if (isFooterPosition(position)) {
            return 2;
        }
        return 1;
    }

    // items plus one header and one footer
    @Override
    public int getItemCount() {
        return this.items.size() + 2;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private boolean isFooterPosition(int position) {
        // The last position, size + 1, which matches the size + 2 count.
        return position == this.items.size() + 1;
    }

    private Intent buildFacebookIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.facebook.katana", 0);
            if (pi.versionCode >= 3002850) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" +
                        ConfigApp.facebookUrl);
                return new Intent(Intent.ACTION_VIEW, uri);
            } else {
                return new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/000000000000000"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse(ConfigApp.facebookUrl));
        }
    }

    /**
     * Caches the title and icon views of an item row so binds skip findViewById.
     */
    private class ViewHolderItem extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView iconImage;

        ViewHolderItem(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.item_drawer_title);
            this.iconImage = (ImageView) itemView.findViewById(R.id.item_drawer_icon);
        }
    }

    /**
     * Holds the header image that receives the wallpaper on bind.
     */
    private class ViewHolderHeader extends RecyclerView.ViewHolder {
        private ImageView backgroundImage;

        ViewHolderHeader(View v) {
            super(v);
            this.backgroundImage = (ImageView) v.findViewById(R.id.header_drawer_background);
        }
    }

    private class ViewHolderFooter extends RecyclerView.ViewHolder {
        private LinearLayout settingsLayout;
        private LinearLayout rateLayout;
        private LinearLayout shareLayout;
        private LinearLayout facebookLayout;
        private LinearLayout emailLayout;

        /**
         * Handlers are attached here instead of in onBindViewHolder because the footer carries no
         * per-position data, and each holder keeps them across recycling.
         */
        ViewHolderFooter(View v) {
            super(v);
            this.settingsLayout = (LinearLayout) v.findViewById(R.id.settings_layout);
            this.facebookLayout = (LinearLayout) v.findViewById(R.id.facebook_layout);
            this.rateLayout = (LinearLayout) v.findViewById(R.id.rate_layout);
            this.shareLayout = (LinearLayout) v.findViewById(R.id.share_layout);
            this.emailLayout = (LinearLayout) v.findViewById(R.id.email_layout);

            this.settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the settings screen through its generated intent builder.
                    SettingsAppActivity_.intentBuilder(context).start();
                }
            });

            this.facebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts whichever intent buildFacebookIntent picked for the installed app
                    // state.
                    context.startActivity(buildFacebookIntent(context));
                }
            });

            this.rateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName()));
                    // resolveActivity returns null when no installed app handles the intent; in
                    // that case a toast is shown, because startActivity would throw
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "No app client installed in this device.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            this.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a plain-text store web link for this package to any app that accepts
                    // ACTION_SEND.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    sendIntent.setType("text/plain");
                    if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(sendIntent);
                    } else {
                        Toast.makeText(context, "No app client installed in this device.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            this.emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps; the
                    // recipient, subject and body come from ConfigApp.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(Uri.parse("mailto:"));
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ConfigApp.developerEmailDomain});
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, ConfigApp.contactEmailSubject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, ConfigApp.contactEmailBody);
                    if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(sendIntent);
                    } else {
                        Toast.makeText(context, "No email client installed in this device.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
