/*
 * Callback contract for RangeSeekBarView events: thumb press, move, release and range change, each
 * reporting the view, an index and a float value.
 */
package com.brilevo.videocutter.audiovideomixer;

public interface RangeSeekBarListener {
        void onThumbPressed(RangeSeekBarView rangeSeekBarView, int index, float value);

        void onThumbMoved(RangeSeekBarView rangeSeekBarView, int index, float value);

        void onThumbReleased(RangeSeekBarView rangeSeekBarView, int index, float value);

        void onRangeChanged(RangeSeekBarView rangeSeekBarView, int index, float value);

}
