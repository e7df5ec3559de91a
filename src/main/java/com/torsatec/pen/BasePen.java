/*
 * Base for drawing tools that turn batches of PenPoints into a Path and report the screen area
 * they touched. draw walks a batch and keeps lastPoint and wasOutside across calls, so a stroke
 * split over several batches stays joined. For each point it updates the pressure-driven stroke
 * width and grows a dirty Rect, then hands the path to drawPath, which subclasses override to
 * paint. Stroke width limits come from the subclass, while the pressure range set here scales the
 * auto width and, through getPressure, any subclass pressure effects.
 */
package com.torsatec.pen;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

import java.util.LinkedList;

public abstract class BasePen {
    private static final String TAG = "BasePen";
    private boolean debug = false;
    
    /** 钢笔工具类型 */
    public static final int TYPE_PEN = 0;
    /** 橡皮工具类型 */
    public static final int TYPE_RUBBER  = 1;
    protected abstract int getType();
    
    protected abstract int getMinStrokeWidth();

    protected abstract int getMaxStrokeWidth();

    protected abstract void setStrokeWidthRange(int minStrokeWidth, int maxStrokeWidth);

    /**
     * Out-of-range widths are logged and ignored, leaving the current width unchanged; the allowed
     * range comes from the subclass getters.
     */
    public void setStrokeWidth(int strokeWidth) {
        if (!isValidStrokeWidth(strokeWidth)) {
            Log.e(TAG, "stroke width value is invalidate");
            return;
        }
        mStrokeWidth = strokeWidth;
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }
    
    /**
     * Share of the current point's pressure in the blend; the previous point's pressure supplies
     * the remaining 0.3.
     */
    private final static float PRESSURE_WEIGHT = 0.7f;

    private float maxPressure = 1024.f;
    
    private float minPressure = 0.0f;
    
    private boolean autoStrokeWidthEnabled = false;
    
    /**
     * Starts with coordinates of -1, so isValid is false and the first draw call does not moveTo a
     * stale position.
     */
    private PenPoint lastPoint = new PenPoint();
    
    /**
     * Set by a point outside the view, so the next move starts a new subpath instead of drawing a
     * line across the gap.
     */
    private boolean wasOutside = false;
    
    private int mStrokeWidth = 0;
    
    /**
     * Manual width kept here while auto width overwrites mStrokeWidth.
     */
    private int savedStrokeWidth = 0;
    
    /**
     * Pressure of the last point of the most recent batch, read by subclasses inside drawPath.
     */
    private float mPressure = 0.0f;
    
    /**
     * Linearly maps the blended pressure from the pressure range onto the subclass width range.
     * Example: pressures 512 and 512, pressure range 0 to 1024 and widths 4 to 20 give (512 - 0) *
     * 16 / 1024 + 4 = 12. The blend is truncated to int before scaling.
     */
    private void updateAutoStrokeWidth(float pressure, float lastPressure) {
        if (autoStrokeWidthEnabled) {
            /* 由当前压力和上一个点的混合压力计算笔粗 */
            float weightedPressure = PRESSURE_WEIGHT * pressure
                    + (1 - PRESSURE_WEIGHT) * lastPressure;
            mStrokeWidth = (int) (((int) weightedPressure - minPressure)
                    * (getMaxStrokeWidth() - getMinStrokeWidth()) / (maxPressure - minPressure)
                    + getMinStrokeWidth());
        }
    }

    /**
     * Acts only on a real change: enabling saves the manual width and disabling restores it, so
     * widths computed while auto was on are discarded.
     */
    public void setAutoStrokeWidthEnabled(boolean enabled) {
        if (autoStrokeWidthEnabled != enabled) {
            autoStrokeWidthEnabled = enabled;
            if (enabled) {
                savedStrokeWidth = mStrokeWidth;
            } else {
                mStrokeWidth = savedStrokeWidth;
            }
        }
    }
    
    public boolean isValidStrokeWidth(int strokeWidth) {
        int min = getMinStrokeWidth();
        int max = getMaxStrokeWidth();
        if (strokeWidth >= min && strokeWidth <= max) {
            return true;
        } else {
            Log.e(TAG, "Invalid parameter,strokeWidth should be " + min
                    + " to " + max);
            return false;
        }
    }
    
    public boolean isAutoStrokeWidthEnabled() {
        return autoStrokeWidthEnabled;
    }
    
    public float getPressure() {
        return mPressure;
    }

    public float getMinPressure() {
        return minPressure;
    }

    public float getMaxPressure() {
        return maxPressure;
    }
    
    /**
     * Accepts only non-negative bounds with max strictly above min; anything else is logged and
     * the old range stays.
     */
    public void setPressureRange(int minPressure, int maxPressure) {
        if (minPressure == 0 && maxPressure == 0) {
            Log.e(TAG,"Invalid parameter");
            return;
        }
        if (maxPressure <= minPressure) {
            Log.e(TAG,
                    "Invalid parameter,maxPressure must bigger than minPressure");
            return;
        }
        if (minPressure >= 0 && maxPressure >= 0) {
            this.maxPressure = maxPressure;
            this.minPressure = minPressure;
        } else {
            Log.e(TAG,"Invalid parameter");
        }
    }

    /**
     * Does nothing here; subclasses paint the path, and draw catches and prints any exception it
     * throws.
     */
    public void drawPath(Canvas[] canvases, Path path) {
        
    }

    /**
     * Returns the union of each segment's bounding box widened by half the stroke width, in the
     * same coordinates as the points.
     */
    public FlushInfo draw(Canvas[] canvases, LinkedList<PenPoint> points) {
        Rect dirty = new Rect();
        Path path = new Path();

        // Continues the stroke from where the previous batch ended.
        if (lastPoint.isValid()) {
            path.reset();
            path.moveTo(lastPoint.getX(), lastPoint.getY());
        }

        for (PenPoint point : points) {
            int x = point.getX();
            int y = point.getY();
			// Outside points are dropped entirely: they add nothing to the path or the dirty area
			// and do not move lastPoint.
			if (point.isOutside()) {
                wasOutside = true;
                continue;
            }
            switch (point.getEventType()) {
            // reset discards everything already added to this path, so a new stroke starts clean
            // at the touch point.
            case NoteView.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastPoint = point;
                break;
            case NoteView.ACTION_MOVE:
                // Resuming after outside points starts a fresh subpath, so no line is drawn across
                // the skipped stretch.
                if (wasOutside) {
                    path.reset();
                    path.moveTo(x, y);
                    lastPoint = point;
                } else {
                    path.lineTo(x, y);
                }
                break;
            case NoteView.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Any other event type, such as hover or leave, ends draw with this exception
                // before anything is painted or mPressure is updated.
                throw new IllegalStateException("Unexpected value: " + point.mEventType);
            }
            wasOutside = false;

            // For a down, lastPoint is already this point, so both pressures are the same.
            updateAutoStrokeWidth(point.getPressure(), lastPoint.getPressure());

            int strokeWidth = mStrokeWidth;
            // Example: lastPoint (10,10), point (20,5) and width 6 give the box (7,2,23,13); a
            // down point yields a box around itself only.
            dirty.union(Math.min(lastPoint.getX(), x) - strokeWidth / 2, Math.min(
                        lastPoint.getY(), y) - strokeWidth / 2, Math.max(lastPoint.getX(), x) + strokeWidth
                    / 2, Math.max(lastPoint.getY(), y) + strokeWidth / 2);
            lastPoint = point;

        }
        // Set before drawPath so subclasses see the pressure of this batch.
        mPressure = lastPoint.getPressure();

        // time is set only when debug is on, so the timings below mean something only then.
        long time = 0;
        try {
            if (debug) {
                time = System.currentTimeMillis();
            }
            drawPath(canvases, path);
            if(debug) {
                int t = (int) (System.currentTimeMillis() - time);
                Log.d(TAG, "eink draw spend:"+t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (debug) {
            int t = (int) (System.currentTimeMillis() - time);
            Log.d(TAG, "eink drawPoints size:"+points.size() + " region:" + dirty + " total spend:"+ t);
        }

        return new FlushInfo(dirty);
    }
}
