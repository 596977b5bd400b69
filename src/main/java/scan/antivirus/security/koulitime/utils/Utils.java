/*
 * Collects static helpers: a user-app test on ApplicationInfo flags, 1024-step size formatting as
 * text or across two views, dp and sp to pixel conversion, a running-service lookup by class name,
 * recoloured status text, and a tap-to-open notification.
 */
package scan.antivirus.security.koulitime.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

import scan.antivirus.security.koulitime.R;

public class Utils {


    /**
     * Checks if an app is a user app.
     *
     * @return true if this is a user app, false otherwise
     */
    public static boolean isUserApp(ApplicationInfo ai) {
        // Both the system flag and the updated-system flag count as non-user, so an updated
        // preinstalled app returns false.
        int mask = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        return (ai.flags & mask) == 0;
    }

    public static String formatBytes(long size) {

        // Zero and negative sizes are shown as "0 MB", and the log below never sees them.
        if (size <= 0) return "0 MB";


        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the whole part of log base 1024 of the size. For example, 1536 gives
        // about 1.06, so index 1 and "1.5 KB". The pattern keeps at most one decimal and adds
        // grouping commas.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static void setSizeText(long size, TextView sizeView, TextView unitView) {
        // Splits the same formatting as formatBytes into a number view and a unit view, with "0"
        // and "MB" for sizes of zero or less.
        if (size <= 0) {
            sizeView.setText("0");
            unitView.setText("MB");
        } else {
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

            sizeView.setText(String.valueOf(new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups))));
            unitView.setText(units[digitGroups]);
        }
    }

    public static float dpToPx(Resources resources, float dp) {

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The added 0.5 makes a later int cast round to nearest. For example, 1.3 dp at density
        // 1.5 gives 2.45, which casts to 2.
        return dp * displayMetrics.density + 0.5f;
    }

    public static float spToPx(Resources resources, float sp) {

        DisplayMetrics metrics = resources.getDisplayMetrics();
        // scaledDensity includes the user's font-size setting, so the result grows with larger
        // system text.
        return metrics.scaledDensity * sp;
    }

    public static boolean isServiceRunning(String serviceClassName , Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Since API 26 the platform returns only
        // the caller's own services.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // The match is against the fully qualified class name, so a simple class name never
            // matches.
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    public static void setColoredText(Context context, TextView statusText, String msg) {
        // Sets the colour before the text, so the new message appears in the resource colour.
        statusText.setTextColor(ContextCompat.getColor(context, R.color.auto_fit_text_view_text_color));
        statusText.setText(msg);
    }

    public static void showNotification(Context context, String message, Class<?> cls) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        Intent notificationIntent = new Intent(context, cls);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(context.getString(R.string.app_name_new));
        builder.setContentText(message);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 100 makes each new notification replace the previous one from this method.
        notificationManager.notify(100, notification);
    }
}
