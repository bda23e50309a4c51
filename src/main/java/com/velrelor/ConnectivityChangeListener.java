/*
 * Receives ConnectivityReceiver's change events for Main and decides whether a reload should
 * start.
 */
package com.velrelor;

import android.widget.ListAdapter;

import com.velrelor.util.Common;
import com.velrelor.util.ConnectivityReceiver$Listener;

/**
 * What Main does when the network changes: when it comes back and the list is empty, the current
 * category is loaded again. A lost network is only logged.
 */
public class ConnectivityChangeListener implements ConnectivityReceiver$Listener {
	private final Main main;

	public ConnectivityChangeListener(Main main) {
		this.main = main;
	}

	@Override
	public void onConnectivityChanged(boolean connected) {
		Common.traceLog('d', "ConnectivityChangeListener", "connected= " + connected);
		if (connected) {
			ListAdapter adapter = main.listView.getAdapter();
			// A list that already shows rows is left alone; only a missing adapter or zero rows
			// starts the reload, which binds cached rows before fetching.
			if (adapter == null || adapter.getCount() == 0)
				main.loadCurrentCategory(Main$BindMode.CACHE_1ST, false);
		}
	}
}
