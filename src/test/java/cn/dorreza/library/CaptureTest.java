/*
 * Builds camera preview frames by hand and feeds them to CaptureActivity through ShadowCamera.
 * After the CAMERA permission is granted and the preview surface's callbacks have run, the camera
 * is previewing. A blank frame starts nothing, while a frame drawn with a QR code starts
 * SearchResultActivity with the code's text as the condition and finishes the capture screen.
 */
package cn.dorreza.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** Scan: zxing decodes a QR code from the camera's preview frames and searches with its text. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /** A preview frame (NV21: the luminance plane, then the colour plane) that shows the text as a QR code. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 uses width×height luminance bytes plus half as many for colour; at 640×480 that is
        // 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Filling everything with 255 gives a plain white luminance plane for the decoder to see
        // as empty.
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            // The QR code is a square whose side is the smaller dimension. It is drawn at the top
            // left of the luminance plane only, with row y starting at y×width, black modules as 0
            // and white as 255.
            int side = Math.min(size.width, size.height);
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    data[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return data;
    }

    @Test
    public void decodedTextBecomesTheSearch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) a.findViewById(R.id.preview_view);
        // The fake holder's callbacks are invoked by hand so the activity opens its camera and
        // starts the preview.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        ShadowCamera camera = shadowOf(a.camera);
        assertTrue(camera.isPreviewing());
        Camera.Size size = a.camera.getParameters().getPreviewSize();

        // A null text leaves the frame all white: nothing is decoded, nothing starts and the
        // screen keeps running.
        camera.invokePreviewCallback(frame(size, null));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        camera.invokePreviewCallback(frame(size, "9787533200003"));
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        // The decoded text becomes the search condition exactly as encoded.
        assertEquals("9787533200003", search.getStringExtra("condition"));
        assertTrue(a.isFinishing());
    }
}
