/*
 * Adds typed values on top of the double-based bar. The constructor sets the range from the given
 * numbers, and each thumb move is converted back to the runtime type of min before it reaches the
 * single listener.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.content.Context;

/**
 * A RangeSeekBarView over min..max of a number type, that tells its listener the start and end
 * as that type whenever a thumb moves.
 */
public class RangeSeekBar<T extends Number> extends RangeSeekBarView {

    public interface RangeChangeListener<T> {
        void onRangeValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /**
     * Kept only for its runtime type, which picks the conversion in toValue.
     */
    private final T absoluteMin;
    private RangeChangeListener<T> listener;

    public RangeSeekBar(T min, T max, Context context) {
        super(context);
        absoluteMin = min;
        setRange(min.doubleValue(), max.doubleValue());
    }

    public void setOnRangeSeekBarChangeListener(RangeChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onRangeChanged(int index) {
        // Super runs first, so the view's own listeners hear of the change before this listener
        // does.
        super.onRangeChanged(index);
        if (listener != null) {
            listener.onRangeValuesChanged(this, toValue(getThumbValue(0)), toValue(getThumbValue(1)));
        }
    }

    @SuppressWarnings("unchecked")
    private T toValue(double value) {
        Number number;
        // Integer and Long round to nearest, so 2.5 becomes 3 and 2.4 becomes 2. Float narrows the
        // value. Any other type, Double included, gets the double back unchanged.
        if (absoluteMin instanceof Integer) {
            number = (int) Math.round(value);
        } else if (absoluteMin instanceof Long) {
            number = Math.round(value);
        } else if (absoluteMin instanceof Float) {
            number = (float) value;
        } else {
            number = value;
        }
        return (T) number;
    }
}
