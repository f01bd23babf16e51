package com.valvilin.fnschecks;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.valvilin.fnschecks.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * Graphic instance for rendering barcode position, size, and ID within an associated graphic
 * overlay view.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private static final int COLOR_NEW = 0xFF00FF00;
    private static final int COLOR_OLD = 0xFFFFFFFF;

    private static int mCurrentColorIndex = 0;

    private Paint mRectPaint;
    private Paint mTextPaint;
    private volatile Barcode mBarcode;
    private int mId;
    private String[] seenBarcodes;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);

        mRectPaint = new Paint();
        mRectPaint.setColor(COLOR_NEW);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);

        mTextPaint = new Paint();
        mTextPaint.setColor(COLOR_NEW);
        mTextPaint.setTextSize(36.0f);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public Barcode getBarcode() {
        return mBarcode;
    }

    /**
     * Updates the barcode instance from the detection of the most recent frame.  Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    void updateItem(Barcode barcode, boolean newBarcode) {
        mBarcode = barcode;
        // Only the colour for an old barcode is ever set here, and nothing restores COLOR_NEW, so
        // a graphic that has turned white stays white.
        if (!newBarcode) {
            mRectPaint.setColor(COLOR_OLD);
            mTextPaint.setColor(COLOR_OLD);
        }
        postInvalidate();
    }

    /**
     * Draws the barcode bounding box and the check sum taken from the barcode value on the
     * supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        // Read the volatile field once, so the null check and the drawing below use the same
        // barcode even if updateItem replaces it in the meantime.
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }

        // Draws the bounding box around the barcode.
        RectF rect = new RectF(barcode.getBoundingBox());
        // Each edge is mapped separately through translateX/translateY, so the box is drawn in
        // overlay coordinates.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, mRectPaint);

        // Draws a label at the bottom of the barcode with the "s" parameter of the detected value.
        String snippet = "Формат неверен";
        try {
            // Example: "t=1&s=123.45&fn=9" gives "123.45". If there is no "&s=", element 1 does
            // not exist, the exception is caught and the default text stays.
            snippet = barcode.displayValue.split("&s=")[1].split("&")[0];
        }catch (ArrayIndexOutOfBoundsException e){
        }

        canvas.drawText(snippet, rect.left, rect.bottom, mTextPaint);
    }
}
