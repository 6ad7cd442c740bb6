package com.selbebex.supersub.ui.swiperemove;

public interface SwipeAdapterInterface {

    /**
     * make a callback to notify the caller of operates on SwipeLayout (closing
     * or opening).
     *
     * @return You must return the resource id of the SwipeLayout in your
     *         recycleView/Adapter item.
     */
    public int getSwipeLayoutResourceId(int position);

    /**
     * Lets swipe handling ask the adapter to redraw its items.
     */
    public void notifyDatasetChanged();
}
