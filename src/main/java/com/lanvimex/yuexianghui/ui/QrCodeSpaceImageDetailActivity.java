/*
 * Shows a coupon's QR code full screen, growing out of the small image's rectangle on the detail
 * screen and shrinking back into it before closing. onCreate reads the text and that rectangle
 * from the intent, draws a square QR bitmap as wide as the screen's shorter side and centres it on
 * a black FrameLayout. After the first layout, toSmall computes and applies the translation and
 * scale that put the big view over the small one, then the view animates to its normal place and
 * size. close runs the same values in reverse and finishes with no window animation; every tap and
 * Back go through close.
 */
package com.lanvimex.yuexianghui.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 大图显示优惠券二维码：从详情页小图的位置放大到全屏，点击或返回时缩回原位后关闭
 */
public class QrCodeSpaceImageDetailActivity extends Activity implements View.OnClickListener {

	private static final long DURATION = 300; // 缩放动画时长(毫秒)

	private ImageView iv_qrcode;
	/**
	 * Each defaults to 0 when its extra is missing; a width or height of 0 gives a scale of 0, so
	 * the image grows from a point.
	 */
	private int locationX, locationY, width, height; // 小图在屏幕上的位置与宽高
	private float smallX, smallY, smallScaleX, smallScaleY; // 大图缩到小图处时的平移与缩放

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String qrCode = getIntent().getStringExtra("qrCode");
		locationX = getIntent().getIntExtra("locationX", 0);
		locationY = getIntent().getIntExtra("locationY", 0);
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		root.setOnClickListener(this);
		// For example, a 1080×1920 screen gives a 1080-pixel square.
		int size = Math.min(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		iv_qrcode = new ImageView(this);
		iv_qrcode.setImageBitmap(createQrCode(qrCode, size));
		iv_qrcode.setOnClickListener(this);
		// The view is square and centred, so its on-screen corner is only known after layout.
		root.addView(iv_qrcode, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
		setContentView(root);

		// 布局完成后才知道大图的位置，再从小图处放大
		iv_qrcode.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed before anything else so this runs once; later layouts would otherwise
				// snap the image back to the small rectangle.
				iv_qrcode.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				toSmall();
				iv_qrcode.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).setDuration(DURATION);
			}
		});
	}

	/**
	 * 用zxing把文字编码为二维码图片，黑色模块白色底
	 */
	private Bitmap createQrCode(String text, int size) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII text be encoded, and MARGIN 1 keeps a one-module white border.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			// The bitmap below takes its size from the returned matrix, not from size.
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			// An encoding failure is rethrown unchecked, so it ends onCreate with an exception.
			throw new IllegalArgumentException(e);
		}
		int w = matrix.getWidth(), h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are stored row by row, so (x, y) sits at index y*w+x, which setPixels
				// reads with stride w.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 算出小图相对大图的平移与缩放(以左上角为基准)，并把大图放到小图处
	 */
	private void toSmall() {
		int[] location = new int[2];
		iv_qrcode.getLocationOnScreen(location);
		// For example, a small image at (100, 500) and a big view at (0, 420) give a translation
		// of (100, 80); a 200-pixel small width against a 1080-pixel view gives a scale of about
		// 0.185.
		smallX = locationX - location[0];
		smallY = locationY - location[1];
		smallScaleX = (float) width / iv_qrcode.getWidth();
		smallScaleY = (float) height / iv_qrcode.getHeight();
		// Pivoting on the top-left corner makes the scale keep that corner fixed, matching
		// translations computed from corners.
		iv_qrcode.setPivotX(0);
		iv_qrcode.setPivotY(0);
		iv_qrcode.setTranslationX(smallX);
		iv_qrcode.setTranslationY(smallY);
		iv_qrcode.setScaleX(smallScaleX);
		iv_qrcode.setScaleY(smallScaleY);
	}

	/**
	 * 缩回小图位置后关闭
	 */
	private void close() {
		// Uses the values saved by toSmall, so the image shrinks back to where it came from.
		iv_qrcode.animate().translationX(smallX).translationY(smallY).scaleX(smallScaleX).scaleY(smallScaleY)
				.setDuration(DURATION).withEndAction(new Runnable() {
					@Override
					public void run() {
						finish();
						// Called right after finish so the default window animation does not play
						// over the shrink.
						overridePendingTransition(0, 0);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Both the image and the black background are registered, so a tap anywhere closes.
		close();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the screen finishes only when the shrink animation ends.
		close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
