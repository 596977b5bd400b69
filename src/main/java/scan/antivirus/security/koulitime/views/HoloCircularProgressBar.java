/*
 * Draws a progress ring: a translucent white full circle with an opaque white arc on top that
 * starts at the top and sweeps progress × 360 degrees. setProgress stores the fraction and asks
 * for a redraw, and onDraw rebuilds the bounds from the current size on every pass.
 */
package scan.antivirus.security.koulitime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring: a faint full circle with an arc over it for the progress (0 to 1).
 */
public class HoloCircularProgressBar extends View {

    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private float progress;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke of 6 dp in pixels, e.g. 12 px at density 2. Both paints share it, so the arc lies
        // exactly over the faint circle.
        float width = 6 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(width);
        backgroundPaint.setColor(0x44FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.WHITE);
    }

    public void setProgress(float progress) {
        // No clamping is done here; a value outside 0 to 1 reaches drawArc as it is.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so a half-stroke inset keeps it inside the
        // view. A 12 px stroke gives an oval from 6 to width − 6.
        float inset = progressPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, backgroundPaint);
        // Starts at the top and runs clockwise.
        canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
    }
}
