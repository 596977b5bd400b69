package scan.antivirus.security.koulitime.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern pad. A finger drawn across the dots picks each dot it passes near, once; when the
 * finger lifts, the listener gets the picked cells in order and the same pattern as a string of
 * cell numbers, 1 to 9 row by row from the top left (an "L" down the left column and along the
 * bottom row is "1478"). The drawn pattern stays on screen until the next touch starts a new one.
 */
public class MaterialLockView extends View {

    /**
     * One dot of the grid.
     */
    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * The cell's number in the pattern string, 1 to 9.
         */
        int getNumber() {
            return row * 3 + column + 1;
        }
    }

    /**
     * How the drawn pattern is coloured: white while drawing or when correct, red when wrong.
     */
    public enum DisplayMode {
        Correct,
        Wrong
    }

    public static abstract class OnPatternListener {

        /**
         * A pattern was drawn and the finger lifted.
         */
        public void onPatternDetected(List<Cell> pattern, String SimplePattern) {
        }
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In stealth mode the picked dots and the lines between them are not drawn.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /**
     * With tactile feedback each picked dot gives a short vibration.
     */
    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                displayMode = DisplayMode.Correct;
                pickCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // a fast move batches several points; each may cross a dot
                for (int i = 0; i < event.getHistorySize(); i++) {
                    pickCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                pickCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                pickCellAt(event.getX(), event.getY());
                if (!pattern.isEmpty() && onPatternListener != null) {
                    StringBuilder simplePattern = new StringBuilder();
                    for (Cell cell : pattern) {
                        simplePattern.append(cell.getNumber());
                    }
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern), simplePattern.toString());
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Picks the dot under the point if the point is within a third of a cell of the dot's centre
     * and the dot is not in the pattern yet.
     */
    private void pickCellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        int column = (int) Math.floor(x / cellWidth);
        int row = (int) Math.floor(y / cellHeight);
        if (row < 0 || row > 2 || column < 0 || column > 2
                || Math.hypot(x - centerX(column), y - centerY(row)) > Math.min(cellWidth, cellHeight) / 3f
                || indexOf(row, column) != -1) {
            return;
        }
        pattern.add(new Cell(row, column));
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private int indexOf(int row, int column) {
        for (int i = 0; i < pattern.size(); i++) {
            if (pattern.get(i).row == row && pattern.get(i).column == column) {
                return i;
            }
        }
        return -1;
    }

    private float centerX(int column) {
        return (column + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 30f;
        boolean showPattern = !inStealthMode;
        int patternColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.WHITE;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(patternColor);
        for (int i = 1; showPattern && i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean picked = showPattern && indexOf(row, column) != -1;
                paint.setColor(picked ? patternColor : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), picked ? radius * 2 : radius, paint);
            }
        }
    }
}
