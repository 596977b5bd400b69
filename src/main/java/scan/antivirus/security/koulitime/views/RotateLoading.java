/*
 * Draws a loading spinner of two 120-degree arcs half a turn apart, rotating 10 degrees per frame
 * once start is called. Until then nothing is drawn. The started flag is protected so a subclass
 * can clear it.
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
 * Loading spinner: two opposite arcs turning once started.
 */
public class RotateLoading extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private int angle;
    protected boolean started;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(38, 166, 154));
    }

    public void start() {
        started = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returning early also skips the repost at the end, so clearing the flag halts the frames.
        if (!started) return;
        // A half-stroke inset keeps both arcs' strokes inside the view bounds.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 120, false, paint);
        canvas.drawArc(bounds, angle + 180, 120, false, paint);
        // Turns a step per frame and asks for the next frame.
        angle = (angle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
