/*
 * Scans a QR code from the camera preview and opens SearchResultActivity with the decoded text as
 * its search condition. The camera is opened only once the preview surface exists and the CAMERA
 * permission is granted, and it is closed on every pause; hasSurface carries the surface state
 * between the surface callbacks and onResume. Frames arrive one at a time through a one-shot
 * preview callback that is re-armed after each frame that fails to decode.
 */
package cn.dorreza.library;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.dorreza.library.common.Utils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：从相机预览帧中识别二维码，用识别出的文字搜索图书
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Camera camera;
	private SurfaceView preview_view;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; a resume with a live surface opens
	 * the camera directly instead of waiting for the callback.
	 */
	private boolean hasSurface = false;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_capture);
		initRes();
	}

	@Override
	protected void initRes() {
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = preview_view.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			// If a later resume registers again, the camera still opens only once, since
			// surfaceCreated acts only while hasSurface is false and openCamera returns when a
			// camera is already held.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Returns without opening; onRequestPermissionsResult retries once the user answers
			// and the surface exists.
			requestPermissions(new String[] {android.Manifest.permission.CAMERA}, 0);
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			closeCamera();
			Utils.ToastError(this, "无法打开相机");
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (hasSurface) {
				openCamera(preview_view.getHolder());
			}
		} else {
			Utils.ToastError(this, "请允许使用相机后再扫描");
			finish();
		}
	}

	/**
	 * 每一帧都试着识别，识别不出时等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Uses the whole frame, uncropped and unmirrored, as the luminance source, e.g. a 1280x720
		// preview reads its first 921600 bytes as the luminance plane.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent i = new Intent(this, SearchResultActivity.class);
			i.putExtra("condition", result.getText());
			startActivity(i);
			finish();
		} catch (ReaderException e) {
			// Nothing decoded in this frame, so ask for exactly one more.
			cam.setOneShotPreviewCallback(this);
		} finally {
			// Clears the reader's state after each attempt, decoded or not.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	protected String getTag() {
		return "扫一扫";
	}
}
