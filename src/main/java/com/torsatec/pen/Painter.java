package com.torsatec.pen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.LinkedList;

/**
 * NoteView's renderer: fills and scales the layers, draws pen points and composites the
 * background and handwriting layers into the gray8 layer the panel shows.
 */
class Painter {

    /**
     * Replaces every pixel of the canvas with the colour, so TRANSPARENT clears.
     */
    void fillBackground(Canvas canvas, int color) {
        // SRC writes the colour with its alpha. The default SRC_OVER would leave TRANSPARENT
        // drawing nothing.
        canvas.drawColor(color, PorterDuff.Mode.SRC);
    }

    /**
     * Draws the bitmap scaled to width x height; filter smooths the scaling as in
     * Bitmap.createScaledBitmap.
     */
    void drawScaledBitmap(Canvas canvas, int width, int height, Bitmap bitmap,
            boolean filter) {
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        // A null source rect takes the whole bitmap, stretched to fill width x height.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
    }

    void compositeLayers(Canvas gray8Canvas, Canvas blendCanvas, Bitmap blendBitmap,
            Bitmap backgroundBitmap, Bitmap handwrittenBitmap) {
        compositeLayersInRect(gray8Canvas, blendCanvas, blendBitmap, backgroundBitmap,
                handwrittenBitmap, new Rect(0, 0, blendBitmap.getWidth(), blendBitmap.getHeight()));
    }

    /**
     * Within rect only: the background, the handwriting layer over it into the blend bitmap, and
     * that into the gray8 layer.
     */
    void compositeLayersInRect(Canvas gray8Canvas, Canvas blendCanvas, Bitmap blendBitmap,
            Bitmap backgroundBitmap, Bitmap handwrittenBitmap, Rect rect) {
        Paint replace = new Paint();
        // The background replaces whatever the blend bitmap held inside rect. The handwriting is
        // then drawn with a null paint, blending over it, so transparent or erased ink shows the
        // background.
        replace.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        blendCanvas.save();
        // The clip leaves every pixel outside rect as it was, in both the blend and the gray8
        // bitmap.
        blendCanvas.clipRect(rect);
        blendCanvas.drawBitmap(backgroundBitmap, 0, 0, replace);
        blendCanvas.drawBitmap(handwrittenBitmap, 0, 0, null);
        blendCanvas.restore();
        gray8Canvas.save();
        gray8Canvas.clipRect(rect);
        gray8Canvas.drawBitmap(blendBitmap, 0, 0, replace);
        gray8Canvas.restore();
    }

    FlushInfo drawWithPen(Canvas[] canvases, LinkedList<PenPoint> points, BasePen pen) {
        return pen.draw(canvases, points);
    }

    /**
     * The default page: the background canvas white with bg scaled over it, the handwriting layer
     * (canvases[0]) cleared and the gray8 layer (canvases[1]) showing the same background.
     */
    void drawLayers(Canvas[] canvases, Canvas canvas, int width, int height, Bitmap bg) {
        // Transparent, not white, so compositing shows the background through.
        fillBackground(canvases[0], Color.TRANSPARENT);
        // Where bg is transparent the white beneath stays, because drawScaledBitmap blends over
        // it.
        for (Canvas c : new Canvas[] { canvas, canvases[1] }) {
            fillBackground(c, Color.WHITE);
            if (bg != null) {
                drawScaledBitmap(c, width, height, bg, true);
            }
        }
    }
}
