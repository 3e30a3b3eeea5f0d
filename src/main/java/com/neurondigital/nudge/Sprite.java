/*
 * Holds either a bitmap or a line of text sized once at construction, and draws it at a given top
 * left. An image's size keeps the bitmap's proportions; a text's size is measured with its Paint.
 * addBackground enlarges the sprite to the background's size while the content keeps its own size
 * and is drawn centred on it. Instance reads getWidth and getHeight for placing and hit tests, so
 * they report the whole sprite's size.
 */
package com.neurondigital.nudge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/** An image or a text label of a set size, optionally on a filled background shape. */
public class Sprite {
    Bitmap image;
    String text;
    /**
     * Anti-aliasing and bitmap filtering smooth edges when the image is drawn scaled; the same
     * Paint carries the text settings.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** The content's size, and the whole sprite's (the background's, once it has one). */
    float contentWidth, contentHeight, width, height;
    int shape;
    Paint background;
    final RectF bounds = new RectF();

    /** The image scaled to width, its height in proportion. */
    public Sprite(Bitmap image, float width) {
        this(image, width, false);
    }

    /** The image scaled to size, which is its height when isHeight is set, else its width. */
    public Sprite(Bitmap image, float size, boolean isHeight) {
        this.image = image;
        // A 20 by 10 bitmap gives ratio 0.5, so width 40 gives height 20, and with isHeight a size
        // of 20 gives width 40.
        float ratio = (float) image.getHeight() / image.getWidth();
        width = contentWidth = isHeight ? size / ratio : size;
        height = contentHeight = isHeight ? size : size * ratio;
    }

    public Sprite(String text, int textSize, Typeface font, int color) {
        this.text = text;
        paint.setTextSize(textSize);
        paint.setTypeface(font);
        paint.setColor(color);
        width = contentWidth = paint.measureText(text);
        // Ascent is negative, so descent minus ascent is the full line height from the top of the
        // tallest glyph to the lowest.
        height = contentHeight = paint.descent() - paint.ascent();
    }

    /** A filled shape (1: a circle, else a rectangle) of that size behind the content, which is centred on it. */
    public void addBackground(int shape, int color, float width, float height) {
        this.shape = shape;
        background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(color);
        // The sprite's size becomes the background's, while contentWidth and contentHeight keep
        // the content's for centring.
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    /** Draws with its top left at x, y, the content tinted by filter when one is given. */
    void draw(Canvas canvas, float x, float y, ColorFilter filter) {
        if (background != null) {
            if (shape == 1) {
                canvas.drawOval(x, y, x + width, y + height, background);
            } else {
                canvas.drawRect(x, y, x + width, y + height, background);
            }
        }
        // A 100 by 60 background around 40 by 20 content puts the content's top left at x + 30, y
        // + 20.
        float left = x + (width - contentWidth) / 2, top = y + (height - contentHeight) / 2;
        // Set on every draw because the Paint is shared, so a null filter clears an earlier tint.
        paint.setColorFilter(filter);
        if (image != null) {
            bounds.set(left, top, left + contentWidth, top + contentHeight);
            // A null source rectangle draws the whole bitmap, stretched into bounds.
            canvas.drawBitmap(image, null, bounds, paint);
        } else {
            // drawText takes the baseline, so moving down by the ascent's size puts the text's top
            // at top.
            canvas.drawText(text, left, top - paint.ascent(), paint);
        }
    }
}
