package com.lanvimex.yuexianghui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.zenvinor.yuexh.R;

/**
 * 侧滑菜单。The only child is a horizontal LinearLayout holding the menu and then the content. The
 * menu is as wide as this view less rightPadding, the content as wide as this view. Scrolled to
 * mMenuWidth the menu is hidden (closed); scrolled to 0 it is open.
 */
public class SlidingMenu extends HorizontalScrollView {

	public int mMenuWidth;
	private int mRightPadding;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		// Defaults to 50dp when the layout gives no rightPadding.
		mRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding,
				(int) (50 * context.getResources().getDisplayMetrics().density));
		a.recycle();
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		mMenuWidth = width - mRightPadding;
		wrapper.getChildAt(0).getLayoutParams().width = mMenuWidth;
		wrapper.getChildAt(1).getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Starts closed. The smooth scroll also replaces one asked for before the first
			// layout, when mMenuWidth was still 0.
			scrollTo(mMenuWidth, 0);
			smoothScrollTo(mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// 松手时：菜单露出不到一半则关闭，否则打开
			smoothScrollTo(getScrollX() > mMenuWidth / 2 ? mMenuWidth : 0, 0);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
