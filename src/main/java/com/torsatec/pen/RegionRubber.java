/*
 * Lasso eraser: the pen traces an outline, which is drawn as a dashed black line while the stroke
 * is in progress. On lift, the enclosed area and its border are painted transparent in SRC mode,
 * which clears those pixels. draw is called with batches of points and keeps state between calls:
 * regionPath and regionRect build the outline across the whole stroke. pathLastPoint and
 * pathBroken follow only the points not flagged outside and size the dirty rectangle between
 * lifts. The returned FlushInfo carries that rectangle with a fast refresh mode on lift, or pen
 * mode otherwise.
 */
package com.torsatec.pen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import java.util.LinkedList;

public class RegionRubber extends BasePen {

    private static final String TAG = "Rubber";
    /**
     * Turns on the timing logs in draw.
     */
    private boolean debug = false;
    private static final int MIN_STROKE_WIDTH = 1;
    private static final int MAX_STROKE_WIDTH = 8;
    private static final int DEFAULT_STROKE_WIDTH = 4;

    /**
     * The range is only stored and reported; the width used for drawing comes from BasePen.
     */
    private int minStrokeWidth = MIN_STROKE_WIDTH;
    private int maxStrokeWidth = MAX_STROKE_WIDTH;

    private Paint fillPaint;
    private Paint dashPaint;
    /**
     * Kept between calls so a new batch's first segment joins the previous batch's last point.
     */
    private PenPoint pathLastPoint = new PenPoint();
    /**
     * Previous outline point, outside points included, used to bound each outline segment.
     */
    private PenPoint regionLastPoint = new PenPoint();
    /**
     * Set when an outside point is skipped, so the next inside MOVE starts a fresh subpath instead
     * of bridging the gap.
     */
    private boolean pathBroken = false;
    private Path regionPath = new Path();
    private Rect regionRect = new Rect();

    public RegionRubber() {
        this(DEFAULT_STROKE_WIDTH);
    }

    public RegionRubber(int strokeWidth) {
        super.setStrokeWidth(strokeWidth);
        fillPaint = new Paint();
        // A transparent colour written with SRC replaces pixels rather than blending over them,
        // which is what erases.
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(Color.BLACK);
        // Dash pattern of 10 on and 10 off, starting at phase 0.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        dashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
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
        // A 0,0 pair leaves the range unchanged.
        if (minStrokeWidth == 0 && maxStrokeWidth == 0) {
            return;
        }
        // Equal bounds are rejected as well, for example (5,5).
        if (maxStrokeWidth <= minStrokeWidth) {
            Log.e(TAG, "Invalid parameter,maxStrokeWidth must bigger than minStrokeWidth");
            return;
        }
        // Reached only when max already exceeds min, so (-3,4) ends here and is rejected.
        if (minStrokeWidth >= 0 && maxStrokeWidth >= 0) {
            this.minStrokeWidth = minStrokeWidth;
            this.maxStrokeWidth = maxStrokeWidth;
        } else {
            Log.e(TAG, "Invalid parameter");
        }
    }

    @Override
    public FlushInfo draw(Canvas[] canvasArray, LinkedList<PenPoint> points) {
        Rect rubberRect = new Rect();
        Path rubberPath = new Path();
        int strokeWidth = getStrokeWidth();
        boolean fillRubber = false;
        long mStart = 0;
        if (debug) {
            mStart = System.currentTimeMillis();
        }
        // Continues from where the previous batch ended.
        if (pathLastPoint.isValid()) {
            rubberPath.reset();
            rubberPath.moveTo(pathLastPoint.getX(), pathLastPoint.getY());
        }
        for (PenPoint point : points) {
            int x = point.getX();
            int y = point.getY();
            switch (point.getEventType()) {
                case HandwrittenManager.ACTION_DOWN:
                    // DOWN starts a new outline and drops any unfinished one.
                    regionPath.reset();
                    regionPath.moveTo(x, y);
                    regionLastPoint = point;
                    break;
                case HandwrittenManager.ACTION_MOVE:
                    regionPath.lineTo(x, y);
                    break;
                case HandwrittenManager.ACTION_UP:
                    regionPath.lineTo(x, y);
                    regionPath.close();
                    // UP closes the outline back to the DOWN point and asks for the fill below.
                    fillRubber = true;
                    break;
                default:
                    break;
            }
            // Each segment is padded by half the stroke width. Example: width 4, last point
            // (10,20), this point (30,5) unions (8,3,32,22).
            regionRect.union(Math.min(regionLastPoint.getX(), x) - strokeWidth / 2,
                    Math.min(regionLastPoint.getY(), y) - strokeWidth / 2,
                    Math.max(regionLastPoint.getX(), x) + strokeWidth / 2,
                    Math.max(regionLastPoint.getY(), y) + strokeWidth / 2);
            regionLastPoint = point;
            // Outside points still extend the outline but are left out of the inside-only path and
            // its rectangle.
            if (point.isOutside()) {
                pathBroken = true;
                continue;
            }
            // Inside points must be DOWN, MOVE or UP here; any other event type throws.
            switch (point.getEventType()) {
                case HandwrittenManager.ACTION_DOWN:
                    rubberPath.reset();
                    rubberPath.moveTo(x, y);
                    pathLastPoint = point;
                    break;
                case HandwrittenManager.ACTION_MOVE:
                    // After a gap, restart at this point rather than draw a line across the
                    // outside stretch.
                    if (pathBroken) {
                        rubberPath.reset();
                        rubberPath.moveTo(x, y);
                        pathLastPoint = point;
                    } else {
                        rubberPath.lineTo(x, y);
                    }
                    break;
                case HandwrittenManager.ACTION_UP:
                    rubberPath.lineTo(x, y);
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + point.mEventType);
            }
            pathBroken = false;
            // Same half-width padding as regionRect, but only for consecutive inside points.
            rubberRect.union(Math.min(pathLastPoint.getX(), x) - strokeWidth / 2,
                    Math.min(pathLastPoint.getY(), y) - strokeWidth / 2,
                    Math.max(pathLastPoint.getX(), x) + strokeWidth / 2,
                    Math.max(pathLastPoint.getY(), y) + strokeWidth / 2);
            pathLastPoint = point;
        }
        int refreshMode = 0;
        try {
            if (debug) {
                mStart = System.currentTimeMillis();
            }
            if (fillRubber) {
                // Stroking at the same width as the dashed preview clears the preview line along
                // with the enclosed area.
                fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                fillPaint.setStrokeWidth(strokeWidth);

                // Only the first canvas is drawn on, so the array must hold at least one.
                canvasArray[0].drawPath(regionPath, fillPaint);
                fillPaint.setStyle(Paint.Style.STROKE);
                canvasArray[0].drawPath(regionPath, fillPaint);
                // On lift, the dirty area becomes the bounds of the whole outline, and the outline
                // state resets for the next stroke.
                rubberRect = new Rect(regionRect);
                regionRect.setEmpty();
                regionPath.reset();
                refreshMode = FlushInfo.EINK_FAST_MODE;
            } else {
                // Until lift, each batch redraws the entire outline so far as a dashed line.
                dashPaint.setStrokeWidth(strokeWidth);
                canvasArray[0].drawPath(regionPath, dashPaint);
                refreshMode = FlushInfo.EINK_PEN_MODE;
            }
            if (debug) {
                Log.d(TAG, "eink drawRegionRubber spend:" + (System.currentTimeMillis() - mStart));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (debug) {
            Log.d(TAG, "eink drawPoints size:" + points.size() + " region:" + rubberRect + " total spend:" + (System.currentTimeMillis() - mStart));
        }

        // Fast mode follows a fill and pen mode follows a preview, each with the rectangle chosen
        // above.
        return new FlushInfo(rubberRect, false, false, refreshMode);
    }

}
