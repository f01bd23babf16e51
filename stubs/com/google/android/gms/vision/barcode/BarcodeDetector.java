/*
 * Stand-in for BarcodeDetector of Google Play services' vision API, which no registry here serves.
 * It hands the work on to ZXing: every barcode in the frame's luminance is decoded and reported
 * with its text and the box around the points that ZXing found.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;

public class BarcodeDetector extends Detector<Barcode> {

    private final GenericMultipleBarcodeReader mReader =
            new GenericMultipleBarcodeReader(new MultiFormatReader());

    @Override
    public SparseArray<Barcode> detect(Frame frame) {
        ByteBuffer data = frame.getGrayscaleImageData().duplicate();
        byte[] luminance = new byte[data.remaining()];
        data.get(luminance);
        int width = frame.getWidth();
        int height = frame.getHeight();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                luminance, width, height, 0, 0, width, height, false)));
        SparseArray<Barcode> barcodes = new SparseArray<Barcode>();
        try {
            Result[] results = mReader.decodeMultiple(bitmap);
            for (int i = 0; i < results.length; i++) {
                barcodes.append(i, new Barcode(results[i].getText(), box(results[i].getResultPoints())));
            }
        } catch (NotFoundException e) {
            // No barcode in this frame
        }
        return barcodes;
    }

    private static Rect box(ResultPoint[] points) {
        Rect rect = new Rect((int) points[0].getX(), (int) points[0].getY(),
                (int) points[0].getX(), (int) points[0].getY());
        for (ResultPoint point : points) {
            rect.union((int) point.getX(), (int) point.getY());
        }
        return rect;
    }

    public static class Builder {
        /**
         * The context is ignored in this stub, unlike Google's Builder, which uses it to load the
         * Play services barcode detector; here build always returns a detector that decodes with
         * ZXing in process.
         */
        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
