/*
 * Keeps a list of graphics that onDraw paints in insertion order, and maps their preview-frame
 * coordinates to view pixels by separate x and y ratios. clear, add and setPreviewSize each
 * request a redraw through postInvalidate, so callers need no invalidate of their own. Until
 * setPreviewSize gives a nonzero size, the ratio is 1 and positions are drawn unscaled.
 */
package com.valvilin.fnschecks.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A view over the camera preview that draws its graphics. Graphics give their positions in the
 * coordinates of the preview frame, which translateX and translateY scale to this view's size.
 * All its methods are called on the UI thread.
 */
public class GraphicOverlay extends View {

    private final ArrayList<Graphic> mGraphics = new ArrayList<Graphic>();
    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * Something drawn on the overlay.
     */
    public abstract static class Graphic {
        private final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        /**
         * Draws the graphic on the overlay's canvas.
         */
        public abstract void draw(Canvas canvas);

        /**
         * Turns an x position in the preview frame into the overlay's.
         */
        public float translateX(float x) {
            // With a 640-wide preview on a 1080-wide view, x = 100 maps to 100 * 1080 / 640 =
            // 168.75; the width is read at each call, so a resized view rescales.
            return x * scale(mOverlay.getWidth(), mOverlay.mPreviewWidth);
        }

        /**
         * Turns a y position in the preview frame into the overlay's.
         */
        public float translateY(float y) {
            return y * scale(mOverlay.getHeight(), mOverlay.mPreviewHeight);
        }

        /**
         * Has the overlay drawn again.
         */
        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Removes all graphics
    public void clear() {
        mGraphics.clear();
        postInvalidate();
    }

    // Adds a graphic
    public void add(Graphic graphic) {
        mGraphics.add(graphic);
        postInvalidate();
    }

    // Size of the preview frames that the graphics' positions refer to
    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        postInvalidate();
    }

    private static float scale(int viewSize, int previewSize) {
        // A zero preview size, as before setPreviewSize, gives 1 instead of an infinite or
        // undefined ratio.
        return previewSize == 0 ? 1.0f : (float) viewSize / previewSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Graphics are drawn in the order added, so later ones cover earlier ones.
        for (Graphic graphic : mGraphics) {
            graphic.draw(canvas);
        }
    }
}
