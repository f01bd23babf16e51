/*
 * Drives the scan flow under Robolectric: MainActivity launches BarcodeCaptureActivity, synthetic
 * NV21 frames with QR codes go through the shadow camera's preview callback, and the overlay's
 * labels, the tap's result and MainActivity's reaction to it are checked. frame builds the images
 * and labels reads the overlay back by drawing it onto a recording Canvas.
 */
package com.valvilin.fnschecks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {

    private static final String FIRST = "t=20191220T1530&s=123.45&fn=9289000100123456&i=1234&fp=987654321&n=1";
    private static final String SECOND = "t=20191221T1005&s=120.00&fn=9289000100654321&i=77&fp=123456789&n=1";

    // A 640x480 NV21 preview frame, Robolectric's camera's preview size, with a QR code per text
    private static byte[] frame(String... texts) throws Exception {
        // NV21 holds width*height luminance bytes and half as many chroma bytes, 640*480*3/2 =
        // 460800; filling with 255 gives white, and the detector reads only the luminance plane.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int n = 0; n < texts.length; n++) {
            BitMatrix code = new QRCodeWriter().encode(texts[n], BarcodeFormat.QR_CODE, 260, 260);
            for (int y = 0; y < 260; y++) {
                for (int x = 0; x < 260; x++) {
                    if (code.get(x, y)) {
                        // Dark modules go into the luminance plane at row 100+y, column 20+320n+x:
                        // code 0 spans columns 20-279, code 1 columns 340-599, both rows 100-359;
                        // a third text would run past the 640-byte row.
                        nv21[(100 + y) * 640 + 20 + 320 * n + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    // The labels the overlay draws, each with its colour
    private static List<String> labels(Activity capture) {
        List<String> labels = new ArrayList<String>();
        // draw runs the overlay's onDraw on this Canvas; boxes are ignored and each label is kept
        // with its paint colour in hex, such as ff00ff00.
        capture.findViewById(R.id.graphic_overlay).draw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text + " " + Integer.toHexString(paint.getColor()));
            }
        });
        // Sorting makes the comparison independent of the order the codes are drawn.
        labels.sort(null);
        return labels;
    }

    private static void tap(Activity capture) {
        long now = SystemClock.uptimeMillis();
        // A down-up pair, since the activity acts only on ACTION_UP.
        capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        capture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void scanReturnsEachCodeOnceToMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.use_flash).performClick();
        main.findViewById(R.id.read_barcode).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        BarcodeCaptureActivity capture =
                Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.preview)).getHolder();
        // Robolectric creates no surface, so the test calls surfaceCreated on each registered
        // callback; the camera is already open, so that starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) capture.findViewById(R.id.preview))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(true, shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(frame(FIRST, SECOND));
        // Both values are new, so both labels get the first-sighting colour.
        assertEquals(Arrays.asList("120.00 ff00ff00", "123.45 ff00ff00"), labels(capture));
        shadowOf(camera).invokePreviewCallback(frame(SECOND, FIRST));
        // The same codes in swapped places are not new, so the labels turn white.
        assertEquals(Arrays.asList("120.00 ffffffff", "123.45 ffffffff"), labels(capture));

        tap(capture);
        assertEquals(true, capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(Arrays.asList(FIRST, SECOND), result.getStringArrayListExtra("Barcode"));

        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), result);
        // MainActivity reports two new checks and passes the same list to the QueryCheck service.
        assertEquals("Новых чеков: 2", ((TextView) main.findViewById(R.id.status_message)).getText().toString());
        Intent query = shadowOf(main).getNextStartedService();
        assertEquals(QueryCheck.class.getName(), query.getComponent().getClassName());
        assertEquals(Arrays.asList(FIRST, SECOND), query.getStringArrayListExtra(QueryCheck.PARAMETERS));
    }

    @Test
    public void backOrErrorShowsOnMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.read_barcode).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        TextView status = main.findViewById(R.id.status_message);

        BarcodeCaptureActivity capture =
                Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        capture.onBackPressed();
        // Back sets no result, so MainActivity gets the canceled code with a null intent.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals(main.getString(R.string.barcode_failure), status.getText().toString());

        shadowOf(main).receiveResult(scan, CommonStatusCodes.TIMEOUT, null);
        assertEquals(main.getString(R.string.barcode_error, "TIMEOUT"), status.getText().toString());
    }

    @Test
    public void labelWithoutSumSaysFormatIsWrong() throws Exception {
        // Built without the UseFlash extra and with no surface created; preview callbacks still
        // reach the detector.
        BarcodeCaptureActivity capture = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame("fn=9289000100123456&i=1234"));
        // A code text with no s= parameter gets this label instead of a sum.
        assertEquals(Arrays.asList("Формат неверен ff00ff00"), labels(capture));
    }
}
