// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (the SDK is not available here).
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

/** An icon for a marker: a drawable resource, a bitmap, or a view drawn into a bitmap. */
public final class BitmapDescriptor {
	private final int resId;
	private final View view;
	private Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap, View view) {
		this.resId = resId;
		this.bitmap = bitmap;
		this.view = view;
	}

	/** The bitmap; null for a resource icon that has not been drawn yet. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** Stand-in accessor: the drawable resource given to fromResource, else 0. */
	public int getResId() {
		return resId;
	}

	/** Stand-in accessor: the view given to fromView, else null. */
	public View getView() {
		return view;
	}

	Bitmap bitmap(Resources res) {
		if (bitmap == null && resId != 0) {
			bitmap = BitmapFactory.decodeResource(res, resId);
		}
		return bitmap;
	}
}
