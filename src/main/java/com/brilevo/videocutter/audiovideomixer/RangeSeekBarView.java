/*
 * Keeps the two thumb positions as doubles in value space and maps them to pixels, leaving a
 * margin of one thumb radius at each end. A press picks a thumb, each drag converts x back to a
 * value and clamps it, and a release or cancel lets the thumb go. Each move calls onRangeChanged,
 * which subclasses extend and which informs both listener lists. The press, move and release also
 * reach the RangeSeekBarListener list.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar with two thumbs, 0 for the start and 1 for the end of a range, dragged by touch. Each
 * thumb stays within the bar's range and the start never passes the end.
 */
public class RangeSeekBarView extends View {

    private final List<RangeSeekBarListener> listeners = new ArrayList<>();
    private final List<SeekListener> seekListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Twelve density-independent pixels, converted to pixels once. It also sets the line width,
     * the requested height and the touch reach.
     */
    private final float thumbRadius;
    /**
     * Index 0 is the start thumb and index 1 the end thumb, both in the units of
     * minValue..maxValue.
     */
    private final double[] thumbValues = new double[2];
    private double minValue;
    private double maxValue;
    /**
     * A value of -1 means no thumb is held, so moves and releases without an accepted press are
     * ignored.
     */
    private int pressedThumb = -1;

    public RangeSeekBarView(Context context) {
        super(context);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the bar's range and puts the thumbs at its two ends.
     */
    protected void setRange(double min, double max) {
        minValue = min;
        maxValue = max;
        // The thumbs are reset without calling onRangeChanged, so no listener hears of it.
        thumbValues[0] = min;
        thumbValues[1] = max;
        invalidate();
    }

    public void addOnRangeSeekBarListener(RangeSeekBarListener listener) {
        listeners.add(listener);
    }

    public void addSeekListener(SeekListener listener) {
        seekListeners.add(listener);
    }

    protected double getThumbValue(int index) {
        return thumbValues[index];
    }

    private void setThumbValue(int index, double value) {
        // The start thumb is bounded by minValue and the end thumb; the end thumb by the start
        // thumb and maxValue. For example, in a range of 0..100 with the start at 30, dragging the
        // end to 10 clamps it to 30.
        double low = index == 0 ? minValue : thumbValues[0];
        double high = index == 0 ? thumbValues[1] : maxValue;
        thumbValues[index] = Math.max(low, Math.min(high, value));
        invalidate();
        // Listeners are called even when clamping leaves the value unchanged.
        onRangeChanged(index);
    }

    /**
     * Called whenever a thumb has moved.
     */
    protected void onRangeChanged(int index) {
        // Range listeners get the moved thumb's value as a float. Seek listeners get both thumbs
        // rounded to int, plus the moved thumb's x.
        float value = (float) thumbValues[index];
        for (RangeSeekBarListener listener : listeners) {
            listener.onRangeChanged(this, index, value);
        }
        for (SeekListener listener : seekListeners) {
            listener.onValueChanged((int) Math.round(thumbValues[0]), (int) Math.round(thumbValues[1]),
                    valueToX(thumbValues[index]));
        }
    }

    private float valueToX(double value) {
        double span = maxValue - minValue;
        // A zero-width range maps every value to the left end instead of dividing by zero.
        double fraction = span == 0 ? 0 : (value - minValue) / span;
        // For example, with a width of 200, a radius of 10 and a range of 0..100, the value 50
        // gives 10 + 0.5 * 180 = 100.
        return (float) (thumbRadius + fraction * (getWidth() - 2 * thumbRadius));
    }

    private double xToValue(float x) {
        // This is the inverse of valueToX. The fraction is clamped to 0..1, so a touch beyond
        // either end gives min or max; with a width of 200 and a radius of 10, x 5 gives min.
        double fraction = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
        return minValue + Math.max(0, Math.min(1, fraction)) * (maxValue - minValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent offers. The height asks for three radii, about 36dp,
        // within the parent's limits.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize((int) (thumbRadius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        float start = valueToX(thumbValues[0]);
        float end = valueToX(thumbValues[1]);
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        // The full grey track is drawn first, then the selected stretch over it, and the two
        // thumbs last so they sit on top.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0, 128, 255));
        canvas.drawLine(start, y, end, y, paint);
        paint.setColor(Color.rgb(0, 160, 80));
        canvas.drawCircle(start, y, thumbRadius, paint);
        paint.setColor(Color.rgb(220, 50, 50));
        canvas.drawCircle(end, y, thumbRadius, paint);
    }

    /**
     * A press takes the nearer thumb within two radii; where both thumbs stand together, a press
     * right of them takes the end thumb.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float start = valueToX(thumbValues[0]);
                float end = valueToX(thumbValues[1]);
                // Picks the closer thumb, with ties going to the start thumb. When both thumbs
                // stand at x 100, a press at 110 takes the end thumb and a press at 90 takes the
                // start thumb.
                int thumb = Math.abs(x - end) < Math.abs(x - start) || (start == end && x > end) ? 1 : 0;
                // Returning false on the press declines the gesture, so its later events are not
                // delivered here.
                if (Math.abs(x - valueToX(thumbValues[thumb])) > 2 * thumbRadius) {
                    return false;
                }
                pressedThumb = thumb;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (RangeSeekBarListener listener : listeners) {
                    listener.onThumbPressed(this, thumb, (float) thumbValues[thumb]);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb < 0) {
                    return false;
                }
                // setThumbValue already notifies through onRangeChanged; onThumbMoved follows with
                // the clamped value.
                setThumbValue(pressedThumb, xToValue(x));
                for (RangeSeekBarListener listener : listeners) {
                    listener.onThumbMoved(this, pressedThumb, (float) thumbValues[pressedThumb]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb < 0) {
                    return false;
                }
                int released = pressedThumb;
                // Cleared so that later moves are ignored until a new press.
                pressedThumb = -1;
                for (RangeSeekBarListener listener : listeners) {
                    listener.onThumbReleased(this, released, (float) thumbValues[released]);
                }
                return true;
            default:
                return false;
        }
    }
}
