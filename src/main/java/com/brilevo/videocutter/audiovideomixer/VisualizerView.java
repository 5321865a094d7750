/*
 * Draws a byte waveform as a connected polyline spanning the whole view, one segment between each
 * pair of neighbouring samples, and redraws it whenever setWaveform supplies a new array.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
    private byte[] waveform;
    private float points[];
    private Rect bounds = new Rect();
    private Paint paint = new Paint();

    public VisualizerView(Context context) {
        super(context);
        initPaint();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        waveform = null;
        paint.setStrokeWidth(1f);
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(0, 128, 255));
    }

    /**
     * Stores the array reference and invalidates, so onDraw plots it on the next frame; passing
     * null makes later draws blank.
     */
    public void setWaveform(byte[] waveform) {
        this.waveform = waveform;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (waveform == null) {
            return;
        }

        // Each segment takes four floats (x0, y0, x1, y1). The buffer is reused while the waveform
        // keeps its length, so no segment of a longer one is left in it.
        if (points == null || points.length != waveform.length * 4) {
            points = new float[waveform.length * 4];
        }

        bounds.set(0, 0, getWidth(), getHeight());
        for (int i = 0; i < waveform.length - 1; ++i) {
            // x uses integer division: width 300 with 4 samples puts sample 1 at 300 * 1 / 3 =
            // 100.
            points[i * 4] = bounds.width() * i / (waveform.length - 1);
            // Adding 128 and casting to byte maps sample 0 to -128 and sample -1 to 127; with
            // height 200 those give y = 100 - 100 = 0 and 100 + 12700 / 128 = 199.
            points[i * 4 + 1] = bounds.height() / 2
                    + (((byte) (waveform[i] + 128)) * (bounds.height() / 2) / (128));
            points[i * 4 + 2] = bounds.width() * (i + 1) / (waveform.length - 1);
            points[i * 4 + 3] = bounds.height() / 2
                    + (((byte) (waveform[i + 1] + 128)) * (bounds.height() / 2) / (128));
        }
        canvas.drawLines(points, paint);
    }
}
