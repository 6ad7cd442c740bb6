/*
 * Contract for tracking which SwipeLayout rows are open by adapter position, with bulk closing,
 * queries for open positions and layouts, and a Single or Multiple mode.
 */
package com.selbebex.supersub.ui.swiperemove;

import java.util.List;

public interface SwipeItemMangerInterface {

    public void openItem(int position);

    public void closeItem(int position);

    public void closeAllExcept(SwipeLayout layout);

    public void closeAllItems();

    public List<Integer> getOpenItems();

    public List<SwipeLayout> getOpenLayouts();

	public void removeShownLayouts(SwipeLayout layout);

    public boolean isOpen(int position);
    
    public Attributes.Mode getMode();

    public void setMode(Attributes.Mode mode);
}
