/*
 * Callbacks for a task's life: start, progress with two counts, cancel, finish with a success
 * flag, and the resulting list of items.
 */
package scan.antivirus.security.koulitime.asynctasks;

import android.content.Context;

import java.util.List;

import scan.antivirus.security.koulitime.model.AppsListItem;

public interface OnActionListener {
    void onStart(Context context);
    void onProgress(Context context, int count, int done);
    void onCancel(Context context);
    void onFinished(Context context, boolean success);
    void onResult(Context context, List<AppsListItem> items);
}
