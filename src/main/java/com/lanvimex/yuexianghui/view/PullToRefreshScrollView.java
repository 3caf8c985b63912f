package com.lanvimex.yuexianghui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zenvinor.yuexh.R;

/**
 * 可下拉刷新的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new InternalScrollViewSDK9(context, null);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPull() {
		return getRefreshableView().getScrollY() == 0;
	}

	/**
	 * 内部的ScrollView；可在锚点滚出顶部后显示悬浮栏
	 */
	public static class InternalScrollViewSDK9 extends ScrollView {

		private LinearLayout anchor;
		private LinearLayout flowBar;

		public InternalScrollViewSDK9(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * 滚动位置越过anchor的顶部时显示flowBar，否则隐藏
		 */
		public void listenerFlowViewScrollState(LinearLayout anchor, LinearLayout flowBar) {
			this.anchor = anchor;
			this.flowBar = flowBar;
			updateFlowBar();
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			updateFlowBar();
		}

		private void updateFlowBar() {
			if (anchor == null || flowBar == null) {
				return;
			}
			// anchor在滚动内容里的位置
			int top = 0;
			View v = anchor;
			while (v != null && v != this) {
				top += v.getTop();
				v = v.getParent() instanceof View ? (View) v.getParent() : null;
			}
			flowBar.setVisibility(getScrollY() > top ? View.VISIBLE : View.GONE);
		}
	}
}
