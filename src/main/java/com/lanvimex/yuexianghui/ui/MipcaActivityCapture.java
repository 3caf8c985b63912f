/*
 * Scans QR codes from camera preview frames. The camera and a decode thread are created in
 * onResume and released in onPause, and the preview starts once both the camera and the surface
 * exist, whichever is ready second. Each frame that arrives while no decode is running is posted
 * to the decode thread. Its result is posted back to the main thread, which clears the busy flag
 * and, if text was found, returns it as "result" with RESULT_OK. Only one frame is decoded at a
 * time and frames arriving meanwhile are dropped.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvinor.yuexh.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描二维码：打开相机取预览帧，用zxing识别，识别到后返回RESULT_OK和"result"，返回键取消
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the surface callbacks, which can run at different times from resume and pause.
	 */
	private boolean hasSurface = false;
	// 正在识别一帧时丢弃新来的帧
	private volatile boolean decoding = false;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler mainHandler = new Handler();
	/**
	 * Used only on the decode thread and reset after every frame.
	 */
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.include_back).setOnClickListener(this);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// UTF-8 is the character set hint for decoding the QR text, and TRY_HARDER trades decode
		// speed for accuracy.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread is needed on each resume because onPause quits the previous one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		// A frame still being decoded when the previous thread was quit would never clear the
		// flag, so it is reset here.
		decoding = false;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			// Camera.open throws RuntimeException when no camera can be opened, for example when
			// another app holds it; the screen then closes.
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		camera.setPreviewCallback(this);
		surfaceHolder.addCallback(this);
		// When the surface survived the pause, surfaceCreated will not run again, so the preview
		// is started here.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// The callback is removed first so that surfaceCreated cannot start a preview on the
		// camera about to be released.
		surfaceHolder.removeCallback(this);
		if (camera != null) {
			// The preview callback is cleared before stopping so that no frame reaches
			// onPreviewFrame after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Quitting drops any decode still queued; the flag is reset on the next resume.
		decodeThread.quit();
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the camera is not open yet, onResume starts the preview instead once it is.
	 */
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
	}

	/**
	 * 预览帧（NV21）在识别线程里解码，识别到后回到主线程返回结果
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (decoding || data == null) {
			return;
		}
		// The frame size is read from the camera's current preview size so that the decoder
		// interprets the byte array correctly.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		// The flag is set before posting, so frames that arrive while this one is decoded are
		// returned from at the first check.
		decoding = true;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The flag is cleared on the main thread, where frames are checked,
						// whether or not a code was found.
						decoding = false;
						// The isFinishing check stops a second result from being handled after the
						// screen has already finished.
						if (text != null && !isFinishing()) {
							handleDecode(text);
						}
					}
				});
			}
		});
	}

	/**
	 * 整帧亮度数据交给QRCodeReader，没有二维码时返回null
	 */
	private String decode(byte[] data, int width, int height) {
		try {
			// The whole frame is used with no cropping, and false means the image is not mirrored
			// horizontally.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (Exception e) {
			// NotFoundException、ChecksumException、FormatException，或帧与预览尺寸不符
			return null;
		} finally {
			// reset runs after every attempt, whether it succeeded or failed.
			reader.reset();
		}
	}

	private void handleDecode(String text) {
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		resultIntent.putExtras(bundle);
		// The caller reads the text from the "result" extra when the result code is RESULT_OK.
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Going back always reports RESULT_CANCELED with no data, the same as the on-screen back
		// button.
		setResult(RESULT_CANCELED);
		finish();
	}
}
