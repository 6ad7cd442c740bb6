package com.selbebex.supersub.ui.swiperemove;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SimpleSwipeListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list adapter whose rows are SwipeLayouts. Subclasses make a row in generateView and bind it
 * in fillValues. The adapter remembers which positions are open, so a recycled row shows the
 * state of the position it now holds. Only Single mode is kept: opening a row closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements
		SwipeItemMangerInterface, SwipeAdapterInterface {

	/**
	 * The one open position, -1 when none.
	 */
	private int openPosition = -1;
	/**
	 * Every row layout this adapter made, open or not, until removeShownLayouts drops it.
	 */
	private Set<SwipeLayout> shownLayouts = new HashSet<SwipeLayout>();

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public void notifyDatasetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int resId = getSwipeLayoutResourceId(position);
		if (v == null) {
			v = generateView(position, parent);
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(resId);
			RowState state = new RowState(position);
			swipeLayout.addSwipeListener(state);
			swipeLayout.addOnLayoutListener(state);
			// Keyed by the layout's resource id; View.setTag(int) throws unless the key is a
			// resource id.
			swipeLayout.setTag(resId, state);
			shownLayouts.add(swipeLayout);
		} else {
			SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(resId);
			RowState state = (RowState) swipeLayout.getTag(resId);
			// A recycled row takes the new position, so its later open, close and layout events
			// apply to that position.
			state.position = position;
		}
		fillValues(position, v);
		return v;
	}

	@Override
	public void openItem(int position) {
		openPosition = position;
		// Rows lay out open or closed from openPosition through RowState.onLayout.
		notifyDataSetChanged();
	}

	@Override
	public void closeItem(int position) {
		if (openPosition == position) {
			openPosition = -1;
		}
		notifyDataSetChanged();
	}

	@Override
	public void closeAllExcept(SwipeLayout layout) {
		for (SwipeLayout s : shownLayouts) {
			if (s != layout) {
				s.close();
			}
		}
	}

	@Override
	public void closeAllItems() {
		// No redraw here; the shown rows are closed directly.
		openPosition = -1;
		for (SwipeLayout s : shownLayouts) {
			s.close();
		}
	}

	@Override
	public List<Integer> getOpenItems() {
		List<Integer> items = new ArrayList<Integer>();
		if (openPosition != -1) {
			items.add(openPosition);
		}
		return items;
	}

	@Override
	public List<SwipeLayout> getOpenLayouts() {
		// A copy holding every shown layout, closed ones too.
		return new ArrayList<SwipeLayout>(shownLayouts);
	}

	@Override
	public void removeShownLayouts(SwipeLayout layout) {
		shownLayouts.remove(layout);
	}

	@Override
	public boolean isOpen(int position) {
		return openPosition == position;
	}

	@Override
	public Attributes.Mode getMode() {
		return Attributes.Mode.Single;
	}

	@Override
	public void setMode(Attributes.Mode mode) {
	}

	/**
	 * Kept on each row: records opening and closing for the row's current position, and puts the
	 * row back in that position's state when it is laid out.
	 */
	class RowState extends SimpleSwipeListener implements
			com.daimajia.swipe.SwipeLayout.OnLayout {

		int position;

		RowState(int position) {
			this.position = position;
		}

		@Override
		public void onLayout(com.daimajia.swipe.SwipeLayout v) {
			if (isOpen(position)) {
				// No animation, so a recycled row snaps to its new position's state.
				v.open(false, false);
			} else {
				v.close(false, false);
			}
		}

		@Override
		public void onStartOpen(com.daimajia.swipe.SwipeLayout layout) {
			closeAllExcept((SwipeLayout) layout);
		}

		@Override
		public void onOpen(com.daimajia.swipe.SwipeLayout layout) {
			closeAllExcept((SwipeLayout) layout);
			openPosition = position;
		}

		@Override
		public void onClose(com.daimajia.swipe.SwipeLayout layout) {
			// Only when this row was the open one, so a late close can't clear another row's open
			// state.
			if (openPosition == position) {
				openPosition = -1;
			}
		}
	}
}
