/*
 * Holds an app's cache size, package name, label and icon, all set by the constructor; Lombok
 * @Data adds accessors and equality.
 */
package scan.antivirus.security.koulitime.model;

import android.graphics.drawable.Drawable;

import lombok.Data;

@Data
public class AppsListItem {

    private long cacheSize;
    private String packageName;
    private String applicationName;
    private Drawable icon;

    public AppsListItem(long cacheSize, String packageName, String applicationName, Drawable icon) {
        this.cacheSize = cacheSize;
        this.packageName = packageName;
        this.applicationName = applicationName;
        this.icon = icon;
    }
}
