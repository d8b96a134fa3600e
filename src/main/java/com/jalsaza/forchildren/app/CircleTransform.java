/*
 * Implements Picasso's Transformation. transform first cuts the largest centred square out of the
 * source. It then paints that square through a clamped BitmapShader as a filled circle on a new
 * ARGB_8888 bitmap, so the corners stay transparent, and strokes the ring last so it sits on top
 * of the image. key() gives Picasso a cache key that changes with the border settings.
 */
package com.jalsaza.forchildren.app;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops an image to a centred circle, with an optional ring of the given width and colour.
 */
public class CircleTransform implements Transformation {
    private final int _borderWidth;
    private final Integer _borderColor;

    public CircleTransform(int borderWidth, Integer borderColor) {
        _borderWidth = borderWidth;
        _borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The square side is the shorter edge, and the offsets centre it: a 300x200 source gives
        // size 200, x 50 and y 0, so the middle 200x200 is kept.
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the region covers all of it; recycling
        // only a different bitmap keeps squared usable. Picasso expects a transformation that
        // returns a new bitmap to recycle its input.
        if (squared != source) {
            source.recycle();
        }

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // Kept as a float so odd sizes keep the half pixel: size 201 gives a radius of 100.5
        // rather than 100.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);

        // The ring is drawn inside the circle's edge.
        if (_borderWidth > 0 && _borderColor != null) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(_borderWidth);
            ring.setColor(_borderColor);
            // A stroke is centred on its path, so the radius is cut by half the width: width 4 on
            // size 200 draws at radius 98, covering 96 to 100.
            canvas.drawCircle(radius, radius, radius - _borderWidth / 2f, ring);
        }

        // The shader reads squared while drawCircle runs, so it can only be recycled after both
        // circles are drawn.
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // Both fields are part of the key so a cached result with another ring is not reused; a
        // null colour appears as "null", e.g. "circle(0,null)".
        return "circle(" + _borderWidth + "," + _borderColor + ")";
    }
}
