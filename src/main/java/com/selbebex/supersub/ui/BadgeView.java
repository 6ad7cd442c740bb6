package com.selbebex.supersub.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small mark over the top right corner of another view. The target is moved into a
 * FrameLayout that takes its place (same index, same layout params) in its parent, and the badge
 * lies over it in that frame. It starts hidden.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		// 5 dp on each side; at density 2.0 that is 10 px.
		int padding = dipToPixels(5);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);
		applyTo(target);
	}

	private void applyTo(View target) {
		// The target must already sit in a ViewGroup parent; otherwise parent is null here and the
		// constructor throws.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// Index and layout params are read before the target is removed, so the frame takes
		// exactly its slot.
		int index = parent.indexOfChild(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.removeView(target);
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Added after the target, so the badge draws on top of it.
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		parent.invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void setBadgeBackgroundColor(int color) {
		// 8 dp radius; the array holds an x and a y radius for each of the four corners.
		float r = dipToPixels(8);
		float[] outerR = new float[] { r, r, r, r, r, r, r, r };
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		drawable.getPaint().setColor(color);
		setBackgroundDrawable(drawable);
	}

	private int dipToPixels(int dip) {
		// The cast truncates: 5 dp at density 1.5 is 7.5, giving 7 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
