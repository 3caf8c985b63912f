package com.lanvimex.yuexianghui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinor.yuexh.R;

/**
 * ListView with a pull-down header that refreshes and a footer that loads the next page when the
 * list is scrolled to its end. The header is row 0, so data row i is list position i + 1. Both
 * listeners are optional: without one, that gesture does nothing.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	/** 每页条数：a page shorter than this is the last one. */
	public int pageSize = 10;

	private static final int NONE = 0; // 头部隐藏
	private static final int PULL = 1; // 下拉中
	private static final int RELEASE = 2; // 松开即刷新
	private static final int REFRESHING = 3; // 正在刷新

	private int state = NONE;
	private View header, footer;
	private TextView tv_head_tip, tv_lookmore;
	private ImageView iv_head_rotation, iv_rotate;
	private int headerHeight;
	private float startY;
	private boolean isRecorded;
	private boolean isLoading;
	private boolean isLoadFull;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.autolistview_header, this, false);
		tv_head_tip = (TextView) header.findViewById(R.id.tv_head_tip);
		iv_head_rotation = (ImageView) header.findViewById(R.id.iv_head_rotation);
		footer = inflater.inflate(R.layout.autolistview_footer, this, false);
		tv_lookmore = (TextView) footer.findViewById(R.id.tv_lookmore);
		iv_rotate = (ImageView) footer.findViewById(R.id.iv_rotate);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.autolistview_header_height);
		// Header and footer are not selectable, so a tap on them reaches no item listener.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		setState(NONE);
		updateFooter();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
		updateFooter();
	}

	/**
	 * The size of the page just loaded. Fewer rows than pageSize means there is nothing more to
	 * load; a full page lets the next scroll to the end load again.
	 */
	public void setResultSize(int resultSize) {
		isLoadFull = resultSize < pageSize;
		updateFooter();
	}

	/** Closes the header. Harmless when no pull is running. */
	public void onRefreshComplete() {
		setState(NONE);
	}

	/** Ends a load; the footer shows whether more can be loaded. */
	public void onLoadComplete() {
		isLoading = false;
		updateFooter();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当 listview 的位置滑动到最后时触发回调
		if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && !isLoading && !isLoadFull
				&& state == NONE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& view.getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			updateFooter();
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isRecorded = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = ev.getY();
			}
			whenMove(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			if (state == RELEASE) {
				setState(REFRESHING);
				onRefreshListener.onRefresh();
			} else if (state == PULL) {
				setState(NONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void whenMove(float y) {
		if (!isRecorded || state == REFRESHING || isLoading || onRefreshListener == null) {
			return;
		}
		// 拉动距离减半，像有阻力
		int space = (int) (y - startY) / 2;
		if (space <= 0) {
			if (state != NONE) {
				setState(NONE);
			}
			return;
		}
		header.setPadding(0, space - headerHeight, 0, 0);
		setState(space > headerHeight ? RELEASE : PULL);
	}

	private void setState(int state) {
		this.state = state;
		switch (state) {
		case NONE:
			header.setPadding(0, -headerHeight, 0, 0);
			tv_head_tip.setText("下拉刷新");
			iv_head_rotation.clearAnimation();
			break;
		case PULL:
			tv_head_tip.setText("下拉刷新");
			break;
		case RELEASE:
			tv_head_tip.setText("松开刷新");
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			tv_head_tip.setText(R.string.autolistview_loading);
			iv_head_rotation.startAnimation(rotate());
			break;
		}
	}

	private void updateFooter() {
		if (onLoadListener == null) {
			tv_lookmore.setVisibility(GONE);
			iv_rotate.setVisibility(GONE);
			return;
		}
		tv_lookmore.setVisibility(VISIBLE);
		if (isLoading) {
			tv_lookmore.setText(R.string.autolistview_loading);
			iv_rotate.setVisibility(VISIBLE);
			iv_rotate.startAnimation(rotate());
		} else {
			tv_lookmore.setText(isLoadFull ? "已加载全部" : "上拉加载更多");
			iv_rotate.clearAnimation();
			iv_rotate.setVisibility(GONE);
		}
	}

	private Animation rotate() {
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		ra.setDuration(1000);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(new LinearInterpolator());
		return ra;
	}
}
