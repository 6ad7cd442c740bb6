/*
 * Callback interface that receives a new int count through onCounterContactsChanged.
 */
package com.selbebex.supersub.utilis;

public interface CounterChangedListener {

	void onCounterContactsChanged(int newCount);

}
