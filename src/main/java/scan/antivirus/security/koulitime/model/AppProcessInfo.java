package scan.antivirus.security.koulitime.model;

import android.graphics.drawable.Drawable;

/**
 * One running process as CoreService reports it: the app it belongs to, its memory in bytes,
 * whether it is a system process, and whether the user checked it for killing.
 */
public class AppProcessInfo {
    public String appName;
    public String processName;
    public Drawable icon;
    public long memory;
    public boolean isSystem;
    // Every process starts checked, as its memory is added to the total to clean while scanning.
    public boolean checked = true;

    public String getProcessName() {
        return processName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
