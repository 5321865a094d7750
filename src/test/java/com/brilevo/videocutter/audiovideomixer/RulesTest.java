/*
 * Checks rules that are independent of any one screen flow. These cover size formatting in both
 * album fragments, duration formatting, the stored song sort order, how RangeSeekBar clamps and
 * orders its thumbs under touch, and how VisualizerView maps waveform bytes to line points. Each
 * test builds the object directly and compares exact outputs.
 */
package com.brilevo.videocutter.audiovideomixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RulesTest extends AppTest {

    @Test
    public void fileSizesUseBinaryUnits() {
        // Zero and negative sizes give "0". Below 1024 the unit is B with grouped digits. Above
        // that the value is divided by 1024 per step: 1536 is 1.5 KB, 5242880 is 5 MB and
        // 1073741824 is 1 GB.
        long[] sizes = {0, -5, 1023, 1536, 5242880, 1073741824L};
        String[] expected = {"0", "0", "1,023 B", "1.5 KB", "5 MB", "1 GB"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(expected[i], AlbumWiseVideosFragment.formatFileSize(sizes[i]));
            assertEquals(expected[i], AlbumWiseVideosFragment2.formatFileSize(sizes[i]));
        }
    }

    @Test
    public void durationsShowHoursMinutesSecondsWrappingAtADay() {
        // 3725000 ms is 1 h, 2 min and 5 s. 25 hours shows 01:00:00, so the hours wrap at a day.
        assertEquals("01:02:05", new AlbumWiseVideosFragment().formatDuration(3725000));
        assertEquals("01:00:00", new AlbumWiseVideosFragment2().formatDuration(25 * 3600000L));
    }

    @Test
    public void songSortOrderDefaultsToTitleKeyAndKeepsWhatIsSet() {
        // A new SortPreferences with nothing stored returns title_key. After a set, the getter is
        // polled until it returns the new value.
        SortPreferences sort = new SortPreferences(app);
        assertEquals("title_key", sort.getSongSortOrder());
        sort.setSongSortOrder("artist");
        waitFor(() -> sort.getSongSortOrder().equals("artist"));
    }

    @Test
    public void rangeThumbsStayInsideTheRangeAndInOrder() {
        // The bar spans 0..10000 over a 1000 px layout, so touch x maps onto that range between
        // the thumb insets.
        RangeSeekBar<Integer> bar = new RangeSeekBar<>(0, 10000, app);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 1000, bar.getMeasuredHeight());
        List<String> ranges = new ArrayList<>();
        List<String> events = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> ranges.add(min + ".." + max));
        bar.addOnRangeSeekBarListener(new RangeSeekBarListener() {
            public void onThumbPressed(RangeSeekBarView view, int index, float value) {
                events.add("pressed " + index);
            }

            public void onThumbMoved(RangeSeekBarView view, int index, float value) {
                events.add("moved " + index + " to " + (int) value);
            }

            public void onThumbReleased(RangeSeekBarView view, int index, float value) {
                events.add("released " + index);
            }

            public void onRangeChanged(RangeSeekBarView view, int index, float value) {
            }
        });
        // The right end of the thumbs' travel, using the same third-of-height inset as the cutter
        // test.
        float end = 1000 - bar.getHeight() / 3f;
        // Drag 1 presses the min thumb near the left edge and moves it to 2000, past the right
        // edge. The value clamps at 10000, giving 10000..10000.
        drag(bar, 5, 2000);
        // Drag 2: both thumbs now sit at the right end, so a press just left of it picks thumb 0.
        // Moving to -300 clamps it to 0, giving 0..10000.
        drag(bar, end - 2, -300);
        // Drag 3 presses exactly at the end, which picks thumb 1. Moving it to -300 stops it at
        // the min thumb, giving 0..0.
        drag(bar, end, -300);
        // Drag 4 presses at 500, on neither thumb, so it adds no event and no range; the lists
        // therefore hold three ranges and nine events.
        drag(bar, 500, 500);
        assertEquals(Arrays.asList("10000..10000", "0..10000", "0..0"), ranges);
        assertEquals(Arrays.asList("pressed 0", "moved 0 to 10000", "released 0", "pressed 0", "moved 0 to 0",
                "released 0", "pressed 1", "moved 1 to 0", "released 1"), events);
    }

    /**
     * Down goes to from, and move and up go to to, in raw pixels, so positions outside the bar can
     * be sent.
     */
    private static void drag(View bar, float from, float to) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? from : to, y, 0));
        }
    }

    @Test
    public void waveformSamplesMapAcrossTheWidthAndAroundTheMiddle() {
        // In a 300 by 200 view, byte 0 maps to (0, 0), 128 to the middle (150, 100) and 255 to
        // (300, 199). Consecutive samples are joined into segments, four floats per sample, so
        // with three samples the last four floats stay zero.
        VisualizerView view = new VisualizerView(app);
        view.layout(0, 0, 300, 200);
        view.setWaveform(new byte[]{0, (byte) 128, (byte) 255});
        List<float[]> drawn = new ArrayList<>();
        // The Canvas subclass records each drawLines array instead of drawing, so the first call's
        // points can be compared exactly.
        view.draw(new Canvas() {
            @Override
            public void drawLines(float[] points, Paint paint) {
                drawn.add(points);
            }
        });
        assertArrayEquals(new float[]{0, 0, 150, 100, 150, 100, 300, 199, 0, 0, 0, 0}, drawn.get(0), 0);
    }
}
