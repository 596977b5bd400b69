/*
 * Feeds a list view with one card row per AppDetail. getView inflates a row or reuses a recycled
 * one, and keeps the row's child views in an AppViewHolder stored as the row's tag. It then fills
 * the label and icon from the installed package, and shows or hides the title and description
 * depending on whether they hold text. It also paints a solid banner. setApps supplies the list
 * that the count and item lookups read, so it must be called before the view asks for rows.
 */
package scan.antivirus.security.koulitime.antivirus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import java.util.List;

import scan.antivirus.security.koulitime.model.AppDetail;
import scan.antivirus.security.koulitime.utils.ScreenUtil;

public class AppListAdapter extends BaseAdapter {

    /**
     * Set only through setApps and null until then, so getCount would throw if the view asked for
     * rows first.
     */
    private List<AppDetail> apps;
    private Context context;
    private LayoutInflater inflater;

    public AppListAdapter(Context context){
        inflater= LayoutInflater.from(context);
        this.context=context;
    }

    /**
     * Holds the child views of one inflated row, so a recycled row skips the findViewById lookups.
     */
    public class AppViewHolder {
        private TextView titleView;
        private TextView labelView;
        private ImageView iconView;
        private TextView descriptionView;
        private SelectableRoundedImageView bannerView;
        private CardView cardView;

        public void setLabel(String label) {
            labelView.setText(label);
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows carry no id of their own, so the position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // A null convertView means no row is available for reuse; otherwise the holder saved as
        // its tag is taken back.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.app_scan_row,null);
            holder=new AppViewHolder();
            holder.cardView=(CardView) convertView.findViewById(R.id.cardview);
            // Below Lollipop, CardView pads its content to keep it clear of the rounded corners;
            // turning that off removes the extra inset on those devices.
            if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP){
                holder.cardView.setPreventCornerOverlap(false);
            }
            holder.labelView=(TextView) convertView.findViewById(R.id.app_label);
            holder.descriptionView=(TextView) convertView.findViewById(R.id.description_text);
            holder.titleView=(TextView) convertView.findViewById(R.id.app_name);
            holder.iconView=(ImageView) convertView.findViewById(R.id.app_icon);
            holder.bannerView=(SelectableRoundedImageView) convertView.findViewById(R.id.app_image);
            convertView.setTag(holder);
        }
        else{
            holder=(AppViewHolder) convertView.getTag();
        }
        AppDetail app=apps.get(position);

        // The label comes from the installed package; if the package is not found, the raw package
        // name is shown instead.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            String title = (String) context.getPackageManager().getApplicationLabel(info);
            holder.setLabel(title);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            holder.setLabel(app.getPackageName());
        }
        // If the lookup fails, the icon view keeps whatever drawable it already held.
        try {
            holder.iconView.setImageDrawable(this.context.getPackageManager().getApplicationIcon(app.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Null and empty titles are treated alike: the view is set GONE, so it takes no space in
        // the row.
        if(app.getTitle()!=null && !app.getTitle().equals("")){
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(app.getTitle());
        }
        else{
            holder.titleView.setVisibility(View.GONE);
        }

        if(app.getDescription()!=null && !app.getDescription().equals("")){
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(app.getDescription());
        }
        else{
            holder.descriptionView.setVisibility(View.GONE);
        }

        // A new bitmap, screen width by 50 pixels, is created on every call and filled with one
        // color to serve as the banner.
        Bitmap placeholder= Bitmap.createBitmap(ScreenUtil.getScreenWidth(context),50, Bitmap.Config.ARGB_8888);
        placeholder.eraseColor(ContextCompat.getColor(context,R.color.darkred_antivirus));
        holder.bannerView.setImageBitmap(placeholder);

        return convertView;
    }

    public void setApps(List<AppDetail> apps){
        this.apps= apps;
    }
}
