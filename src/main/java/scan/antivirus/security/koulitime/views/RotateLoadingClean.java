package scan.antivirus.security.koulitime.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Small spinner for a cleaner group that is still scanning; it turns until stopped.
 */
public class RotateLoadingClean extends RotateLoading {

    public RotateLoadingClean(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stop() {
        started = false;
        invalidate();
    }
}
