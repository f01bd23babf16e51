/*
 * onResume opens the camera, sets the torch when the UseFlash extra is true and sends every
 * preview frame to a BarcodeDetector, whose results come back through receiveDetections. The
 * camera and the preview surface become ready in either order, so mCamera and mSurfaceReady
 * together decide whether onResume or surfaceCreated starts the preview. receiveDetections redraws
 * the overlay and grows mBarcodes, which onTouchEvent returns.
 */
package com.valvilin.fnschecks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.valvilin.fnschecks.ui.camera.GraphicOverlay;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Shows the back camera's preview, marks the barcodes found in each frame and collects their
 * values. A tap returns the values under "Barcode"; Back returns nothing.
 */
public class BarcodeCaptureActivity extends Activity
        implements SurfaceHolder.Callback, Camera.PreviewCallback, Detector.Processor<Barcode> {

    private static final String TAG = "Barcode-reader";

    private Camera mCamera;
    /**
     * True from surfaceCreated until surfaceDestroyed; setPreviewDisplay needs a live surface, so
     * the preview starts only while this holds.
     */
    private boolean mSurfaceReady;
    private SurfaceHolder mHolder;
    private GraphicOverlay mGraphicOverlay;
    private BarcodeDetector mDetector;
    // Each distinct value seen in this scan, in the order first seen
    private final ArrayList<String> mBarcodes = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);

        mGraphicOverlay = findViewById(R.id.graphic_overlay);
        mHolder = ((SurfaceView) findViewById(R.id.preview)).getHolder();
        mHolder.addCallback(this);

        mDetector = new BarcodeDetector.Builder(this).build();
        mDetector.setProcessor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened anew on every resume because onPause releases it; Camera.open() with no id takes
        // the first back-facing camera.
        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        if (getIntent().getBooleanExtra("UseFlash", false)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        // getParameters gives a copy, so the torch mode only applies once the parameters are
        // written back.
        mCamera.setParameters(parameters);
        Camera.Size size = parameters.getPreviewSize();
        mGraphicOverlay.setPreviewSize(size.width, size.height);
        mCamera.setPreviewCallback(this);
        // When the surface already exists, surfaceCreated won't fire again, so the preview has to
        // start here.
        if (mSurfaceReady) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is removed first so no frame reaches onPreviewFrame for a released
            // camera; nulling mCamera keeps surfaceCreated from using it.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            // Only logged: the activity stays open with no preview and so receives no frames.
            Log.e(TAG, "Could not start the preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    // Each preview frame goes to the detector
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        mDetector.receiveFrame(new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                .build());
    }

    // The detector's results for one frame replace the graphics of the previous one
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        SparseArray<Barcode> barcodes = detections.getDetectedItems();
        // Clearing first drops the marks of barcodes no longer in view.
        mGraphicOverlay.clear();
        for (int i = 0; i < barcodes.size(); i++) {
            Barcode barcode = barcodes.valueAt(i);
            // Values are compared by displayValue, so one seen in an earlier frame, or twice in
            // this frame, is added once; newBarcode tells the graphic it is a first sighting.
            boolean newBarcode = !mBarcodes.contains(barcode.displayValue);
            if (newBarcode) {
                mBarcodes.add(barcode.displayValue);
            }
            BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);
            mGraphicOverlay.add(graphic);
            graphic.updateItem(barcode, newBarcode);
        }
    }

    // A tap returns the collected values
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acting only on ACTION_UP makes one tap finish once; other actions go to the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Intent data = new Intent();
            // The list keeps first-seen order and can be empty if nothing was detected yet;
            // SUCCESS is sent either way.
            data.putStringArrayListExtra("Barcode", mBarcodes);
            setResult(CommonStatusCodes.SUCCESS, data);
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
