package scan.antivirus.security.koulitime.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress ring of HoloCircularProgressBar, with progress counted from 0 to 100.
 */
public class DonutProgress extends HoloCircularProgressBar {

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        setProgress(progress / 100f);
    }
}
