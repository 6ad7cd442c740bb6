package com.selbebex.supersub.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can tell how far it is scrolled, for the quick-return header of ActivitySearch.
 * computeScrollY() measures every row once and keeps the offset of each row from the top.
 */
public class QuickReturnListView extends ListView {

	private int[] mItemOffsetY;
	private boolean scrollIsComputed = false;
	private int mHeight;

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getListHeight() {
		return mHeight;
	}

	public void computeScrollY() {
		ListAdapter adapter = getAdapter();
		mHeight = 0;
		if (adapter == null) {
			scrollIsComputed = false;
			return;
		}
		// Before the first layout getWidth() is 0, so rows are measured with unbounded width;
		// afterwards at the real width, so wrapped text gives true heights.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (getWidth() > 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		}
		int itemCount = adapter.getCount();
		mItemOffsetY = new int[itemCount];
		for (int i = 0; i < itemCount; ++i) {
			// Views are made fresh, not recycled, so each call builds every row once.
			View view = adapter.getView(i, null, this);
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Rows of 50 and 80 px give offsets 0 and 50 and mHeight 130.
			mItemOffsetY[i] = mHeight;
			mHeight += view.getMeasuredHeight();
		}
		scrollIsComputed = true;
	}

	public boolean scrollYIsComputed() {
		return scrollIsComputed;
	}

	public int getComputedScrollY() {
		int pos = getFirstVisiblePosition();
		View view = getChildAt(0);
		// computeScrollY() must have run first; a position past the measured rows returns 0.
		if (view == null || pos >= mItemOffsetY.length) {
			return 0;
		}
		// A first visible row at offset 50 with top -20 gives 70.
		return mItemOffsetY[pos] - view.getTop();
	}
}
