package com.selbebex.supersub.ui.swiperemove;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list row that slides open to show its delete area; the gesture is the swipelayout
 * library's. The adapter interfaces of this package work with this type.
 */
public class SwipeLayout extends com.daimajia.swipe.SwipeLayout {

	/**
	 * Layout inflation calls this two-argument constructor, so rows built from XML need it.
	 */
	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
