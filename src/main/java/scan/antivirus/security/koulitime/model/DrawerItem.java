/*
 * Bundles an icon, a CharSequence title and an Intent given to the constructor; Lombok @Data adds
 * accessors, equals and toString.
 */
package scan.antivirus.security.koulitime.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import lombok.Data;

@Data
public class DrawerItem {
    private Drawable icon;
    private CharSequence title;
    private Intent intent;

    public DrawerItem(Drawable icon, CharSequence title, Intent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }
}
