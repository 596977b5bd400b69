/*
 * Draws a radar face: a faint outer ring, a ring at half that radius and a cross through the
 * centre. While started, it also draws an opaque sweep line that advances 4 degrees per frame.
 * start and stop only flip the flag and redraw; the animation keeps itself going from onDraw.
 */
package scan.antivirus.security.koulitime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar face: two rings and a cross, with a sweep line that turns while started.
 */
public class RadarScanView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int angle;
    private boolean started;

    public RadarScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Shorter half-side less one stroke width, so the outer ring's stroke stays inside the
        // view.
        float radius = Math.min(cx, cy) - paint.getStrokeWidth();
        // The static face uses alpha 80 of 255. The shared paint is raised back to 255 for the
        // sweep line.
        paint.setAlpha(80);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.drawCircle(cx, cy, radius / 2, paint);
        canvas.drawLine(cx - radius, cy, cx + radius, cy, paint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, paint);
        // Returning here also skips the repost at the end, which is how stop() ends the frames.
        if (!started) return;
        paint.setAlpha(255);
        double rad = Math.toRadians(angle);
        // The y axis points down, so angle 0 points right and 90 points straight down; the line
        // turns clockwise.
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), paint);
        // Turns a step per frame and asks for the next frame until stopped.
        angle = (angle + 4) % 360;
        postInvalidateOnAnimation();
    }
}
