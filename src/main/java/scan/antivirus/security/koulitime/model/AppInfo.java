/*
 * App name, package, version and icon; Lombok @Data adds accessors, and versionCode starts at 0.
 */
package scan.antivirus.security.koulitime.model;

import android.graphics.drawable.Drawable;

import lombok.Data;

@Data
public class AppInfo {

    private String name;
    private String packageName;
    private String versionName;
    private int versionCode = 0;
    private Drawable icon;
}
