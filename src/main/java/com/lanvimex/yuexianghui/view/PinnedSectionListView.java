package com.lanvimex.yuexianghui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section header stays pinned at the top while its rows scroll under it; the next
 * header pushes it up. Rows are sections when the adapter says their view type is pinned.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter mPinnedAdapter;
	// The header view drawn on top, rebound to the current section on each draw.
	private View mPinnedView;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mPinnedAdapter = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		mPinnedView = null;
		super.setAdapter(adapter);
	}

	// Footer positions lie past the adapter's count and are never sections.
	private boolean isSection(int position) {
		return position >= 0 && position < mPinnedAdapter.getCount()
				&& mPinnedAdapter.isItemViewTypePinned(mPinnedAdapter.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPinnedAdapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int section = Math.min(first, mPinnedAdapter.getCount() - 1);
		while (section >= 0 && !isSection(section)) {
			section--;
		}
		// Nothing to pin above the first header, nor while that header itself is fully shown.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		mPinnedView = mPinnedAdapter.getView(section, mPinnedView, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mPinnedView.getMeasuredHeight();
		mPinnedView.layout(0, 0, width, height);
		int offset = getPaddingTop();
		for (int i = 1; i < getChildCount(); i++) {
			if (isSection(first + i)) {
				int top = getChildAt(i).getTop();
				if (top < offset + height) {
					offset = top - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), offset);
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
