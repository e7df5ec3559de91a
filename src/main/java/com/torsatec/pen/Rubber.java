/*
 * Freehand eraser that strokes a given path onto the first canvas with a transparent, round-capped
 * paint in SRC mode, so the pixels under the stroke are replaced rather than blended. The stroke
 * width comes from BasePen and is set by the constructor, 20 by default. The min and max range is
 * only validated, stored and reported.
 */
package com.torsatec.pen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

public class Rubber extends BasePen {

    private static final String TAG = "Rubber";

    private static final int MIN_STROKE_WIDTH = 1;
    private static final int MAX_STROKE_WIDTH = 40;
    private static final int DEFAULT_STROKE_WIDTH = 20;

    private int minStrokeWidth = MIN_STROKE_WIDTH;
    private int maxStrokeWidth = MAX_STROKE_WIDTH;
    private Paint eraserPaint;

    public Rubber() {
        this(DEFAULT_STROKE_WIDTH);
    }

    public Rubber(int strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        eraserPaint = new Paint();
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setStyle(Paint.Style.STROKE);
        // SRC mode writes the transparent colour straight into the pixels, which is what erases.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public int getType() {
        return BasePen.TYPE_RUBBER;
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
    public void setAutoStrokeWidthEnabled(boolean enable) {
        if (enable) {
            Log.w(TAG, "Don't support auto stroke width for rubber");
        }
    }

    @Override
    public void setStrokeWidthRange(int minStrokeWidth, int maxStrokeWidth) {
        // A 0,0 pair leaves the range as is; otherwise max must be strictly greater than min and
        // both must be non-negative. For example, (10,10) and (-1,5) are logged and ignored.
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
        eraserPaint.setStrokeWidth(strokeWidth);
        // Only the first canvas is erased; the array must not be empty.
        canvasArray[0].drawPath(path, eraserPaint);
    }
}
