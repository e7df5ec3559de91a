/*
 * Plain black pen that strokes a path with a round-capped, anti-aliased paint on every canvas in
 * the array, at the stroke width held by BasePen. The min and max range is validated and stored
 * for callers to read.
 */
package com.torsatec.pen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

public class SimplePen extends BasePen {

    private static final String TAG = "SimplePen";

    private static final int MIN_STROKE_WIDTH = 1;
    private static final int MAX_STROKE_WIDTH = 20;
    private static final int DEFAULT_STROKE_WIDTH = 6;

    private int minStrokeWidth = MIN_STROKE_WIDTH;
    private int maxStrokeWidth = MAX_STROKE_WIDTH;
    private Paint paint;

    public SimplePen() {
        this(DEFAULT_STROKE_WIDTH);
    }

    public SimplePen(int strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        // Initial width only; drawPath sets it again before each draw.
        paint.setStrokeWidth(getStrokeWidth());
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    public int getType() {
        return BasePen.TYPE_PEN;
    }

    @Override
    public int getMinStrokeWidth() {
        return minStrokeWidth;
    }

    @Override
    public int getMaxStrokeWidth() {
        return maxStrokeWidth;
    }

    @Override
    public void setStrokeWidthRange(int minStrokeWidth, int maxStrokeWidth) {
        // A 0,0 pair leaves the range as is; otherwise max must exceed min and both must be
        // non-negative, so (2,2) and (-1,5) are logged and ignored.
        if (minStrokeWidth == 0 && maxStrokeWidth == 0) {
            return;
        }
        if (maxStrokeWidth <= minStrokeWidth) {
            Log.e(TAG, "Invalid parameter,maxStrokeWidth must bigger than minStrokeWidth");
            return;
        }
        if (minStrokeWidth >= 0 && maxStrokeWidth >= 0) {
            this.minStrokeWidth = minStrokeWidth;
            this.maxStrokeWidth = maxStrokeWidth;
        } else {
            Log.e(TAG, "Invalid parameter");
        }
    }

    @Override
    public void drawPath(Canvas[] canvasArray, Path path) {
        int strokeWidth = getStrokeWidth();
        // The width is read on every call, so a change applies from the next path.
        paint.setStrokeWidth(strokeWidth);
        // Unlike the erasers, this draws the same path on every canvas; an empty array draws
        // nothing.
        for (Canvas canvas : canvasArray) {
            canvas.drawPath(path, paint);
        }
    }
}
