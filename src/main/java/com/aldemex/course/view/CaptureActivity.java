/*
 * Scans QR codes from the camera preview. onResume opens the camera and registers the frame
 * callback. Preview starts once both camera and surface exist, from whichever of onResume or
 * surfaceCreated comes second. A frame with no code waits for the next one; the first hit returns
 * RESULT_OK and finishes. onPause clears the callback and releases the camera.
 */
package com.aldemex.course.view;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.aldemex.course.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫：摄像头预览的每一帧用 zxing 解二维码，解出后把内容放在 "result" 里返回。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder surfaceHolder;
	/**
	 * The surface has its own lifecycle, separate from the activity's, so onResume uses this flag
	 * to know whether it can start the preview yet.
	 */
	private boolean hasSurface;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e("CaptureActivity", "open camera failed", e);
			// If opening fails, the screen stays up with no preview and no frames.
			camera = null;
		}
		if (camera == null) {
			return;
		}
		previewSize = camera.getParameters().getPreviewSize();
		// Rotates only the displayed preview for portrait. Frames given to the callback keep the
		// sensor's orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before release, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("CaptureActivity", "start preview failed", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/**
	 * 预览帧是 YUV(NV21)，前 width*height 个字节就是亮度，直接交给 zxing
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// isFinishing stops frames that arrive after a result was already returned.
		if (data == null || previewSize == null || isFinishing()) {
			return;
		}
		int width = previewSize.width;
		int height = previewSize.height;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Result rawResult;
		try {
			rawResult = reader.decode(bitmap);
		} catch (ReaderException e) {
			return; // 这一帧没有二维码，等下一帧
		} finally {
			// The finally block runs on both hit and miss, so the reader carries no state from one
			// frame to the next.
			reader.reset();
		}
		Intent resultIntent = new Intent();
		resultIntent.putExtra("result", rawResult.getText());
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
