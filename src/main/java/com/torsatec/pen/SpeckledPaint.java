package com.torsatec.pen;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import java.util.Random;

/**
 * Stroke paint for Pencil whose texture is a small repeating tile of random dark speckles, so a
 * line comes out grainy.
 */
class SpeckledPaint extends Paint {
    /**
     * 16 x 16 = 256 pixels per tile; grayValue 500 gives about 128 speckles.
     */
    private static final int TILE_SIZE = 16;

    /** Top of Pencil's gray scale, where every pixel of the tile is a speckle. */
    private static final float MAX_GRAY_VALUE = 1000f;

    /**
     * Unseeded, so each call makes a different pattern.
     */
    private final Random random = new Random();

    SpeckledPaint(int strokeWidth) {
        setStyle(Paint.Style.STROKE);
        setStrokeCap(Paint.Cap.ROUND);
        setStrokeJoin(Paint.Join.ROUND);
        setStrokeWidth(strokeWidth);
    }

    /**
     * Remakes the tile with a share of speckles of grayValue / 1000, so a higher gray value
     * (100 to 1000) draws darker.
     */
    void addSpeckles(int grayValue) {
        // A new ARGB_8888 bitmap starts fully transparent, so pixels left unset draw nothing.
        Bitmap tile = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
        float share = grayValue / MAX_GRAY_VALUE;
        for (int y = 0; y < TILE_SIZE; y++) {
            for (int x = 0; x < TILE_SIZE; x++) {
                // nextFloat is below 1, so 1000 or more blackens every pixel and 0 none.
                if (random.nextFloat() < share) {
                    tile.setPixel(x, y, Color.BLACK);
                }
            }
        }
        // REPEAT in both directions tiles the pattern along the stroke and replaces any earlier
        // shader.
        setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }
}
