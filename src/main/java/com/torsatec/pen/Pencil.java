/*
 * Pressure-sensitive pencil pen whose stroke width range is 4 to 20 by default. Before each draw
 * it sets the brush width and maps the last point's pressure to a gray value between 100 and a
 * configurable ceiling. It hands that value to the brush only when the value has moved far enough
 * or enough draws have passed, then draws the path on every canvas it is given.
 */
package com.torsatec.pen;

import android.graphics.Canvas;
import android.graphics.Path;
import android.util.Log;

public class Pencil extends BasePen {
    private static final String TAG = "Pencil";

    private static final int DEFAULT_MIN_STROKE_WIDTH = 4;

    private int minStrokeWidth = DEFAULT_MIN_STROKE_WIDTH;

    private static final int MAX_STROKE_WIDTH_LIMIT = 20;

    private int maxStrokeWidth = MAX_STROKE_WIDTH_LIMIT;

    private static final int DEFAULT_STROKE_WIDTH = 6;

    private static final int MIN_GRAY_LEVEL = 100;

    private static final int MAX_GRAY_LEVEL = 1000;

    private static final int DEFAULT_GRAY_VALUE = 400;

    private SpeckledPaint brush;

    private int grayValue = DEFAULT_GRAY_VALUE;

    private int maxGrayLevel = MAX_GRAY_LEVEL;

    private int lastGrayValue = 0;

    private int updateCount = 0;

    public Pencil() {
        this(DEFAULT_STROKE_WIDTH);
    }

    /**
     * Pencil's field initializers run before this body, so the width is checked against 4 to 20;
     * an out-of-range width is logged and the width stays 0 for the brush.
     */
    public Pencil(int strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        brush = new SpeckledPaint(getStrokeWidth());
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


    /**
     * Both bounds at zero are silently ignored; the maximum may not exceed 20 and must exceed the
     * minimum, and negative bounds are rejected. The current width is not rechecked against the
     * new range.
     */
    @Override
    public void setStrokeWidthRange(int minStrokeWidth, int maxStrokeWidth) {
        if (minStrokeWidth == 0 && maxStrokeWidth == 0) {
            return;
        }
        if (maxStrokeWidth <= minStrokeWidth) {
            Log.e(TAG,
                    "Invalid parameter,maxStrokeWidth must bigger than minStrokeWidth");
            return;
        }
        if (maxStrokeWidth > MAX_STROKE_WIDTH_LIMIT) {
            Log.e(TAG,
                    "Invalid parameter,maxStrokeWidth must smaller than "
                            + MAX_STROKE_WIDTH_LIMIT);
            return;
        }
        if (minStrokeWidth >= 0 && maxStrokeWidth >= 0) {
            this.minStrokeWidth = minStrokeWidth;
            this.maxStrokeWidth = maxStrokeWidth;
        } else {
            Log.e(TAG, "Invalid parameter");
        }
    }

    /**
     * 0-10
     * 
     * @param grayLevel
     */
    public void setGrayLevel(int grayLevel) {
        if (grayLevel < 0 || grayLevel > 10) {
            Log.e(TAG, "Invalid parameter,gray level should be 0 to 10");
            return;
        }
        // Example: level 3 gives 3 * 900 / 10 + 100 = 370, while level 0 pins the ceiling at 100.
        maxGrayLevel = grayLevel * (MAX_GRAY_LEVEL - MIN_GRAY_LEVEL) / 10 + MIN_GRAY_LEVEL;
    }

    private void updateGrayLevel(float pressureAfterWeighted) {
        // Map the pressure to a gray value
        float p = (pressureAfterWeighted < getMinPressure() ? getMinPressure() : pressureAfterWeighted);
        // Example: pressure 512 in a 0 to 1024 range with a ceiling of 1000 gives 0.5 * 900 + 100
        // = 550.
        grayValue = (int) ((p - getMinPressure())
                / (getMaxPressure() - getMinPressure())
                * (maxGrayLevel - MIN_GRAY_LEVEL)) + MIN_GRAY_LEVEL;
        updateCount++;
        // lastGrayValue starts at 0 and the gray value is at least 100, so the first call always
        // applies it. After that the brush changes on a jump of more than 50 or on the 41st call
        // since the last change.
        if (Math.abs(grayValue - lastGrayValue) > 50 || updateCount > 40) {
            brush.addSpeckles(grayValue);
            lastGrayValue = grayValue;
            updateCount = 0;
        }
    }

    @Override
    public void drawPath(Canvas[] canvases, Path path) {
        int strokeWidth = getStrokeWidth();
        // Pressure of the last point in the batch, set by draw just before it calls drawPath.
        float pressureAfterWeighted = getPressure();
        brush.setStrokeWidth(strokeWidth);
        updateGrayLevel(pressureAfterWeighted);
        // Draw on every canvas
        for (Canvas c : canvases) {
            c.drawPath(path, brush);
        }

    }
}
