/*
 * Callback interface that hands one int id to its implementer through onDeleteItem.
 */
package com.selbebex.supersub.ui.swiperemove;

public interface OnDeleteListner {
	public void onDeleteItem(int id);
}
