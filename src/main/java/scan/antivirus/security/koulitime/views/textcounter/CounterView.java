package scan.antivirus.security.koulitime.views.textcounter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.NumberFormat;

import scan.antivirus.security.koulitime.views.textcounter.formatters.DecimalFormatter;

/**
 * TextView that counts from the start value to the end value, adding the increment every time
 * interval (ms). With auto format the value is shown in the default number format, otherwise
 * through the formatter; with auto start, setting the end value starts the count.
 */
public class CounterView extends TextView {

    private boolean autoFormat = true;
    private boolean autoStart = true;
    private DecimalFormatter formatter;
    private float increment = 1f;
    private long timeInterval = 10;
    private float startValue;
    private float endValue;
    private float currentValue;

    private final Runnable counter = new Runnable() {
        @Override
        public void run() {
            setText(autoFormat ? NumberFormat.getInstance().format(currentValue) : formatter.format(currentValue));
            if (currentValue < endValue) {
                currentValue = Math.min(currentValue + increment, endValue);
                postDelayed(this, timeInterval);
            }
        }
    };

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoFormat(boolean autoFormat) {
        this.autoFormat = autoFormat;
    }

    public void setFormatter(DecimalFormatter formatter) {
        this.formatter = formatter;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
        if (autoStart) start();
    }

    /**
     * Shows the start value at once, then one step per time interval until the end value.
     */
    public void start() {
        removeCallbacks(counter);
        currentValue = startValue;
        post(counter);
    }
}
