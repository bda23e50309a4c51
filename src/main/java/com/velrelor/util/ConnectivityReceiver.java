/*
 * Registers for the connectivity broadcast. On each real change it reads the current state through
 * Common.checkNetWorkState and hands the result to the listener given at construction.
 */
package com.velrelor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells its listener when the network connects or disconnects. The sticky broadcast delivered on
 * register only states the current network, so it is not passed on.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	private final ConnectivityReceiver$Listener listener;

	public ConnectivityReceiver(ConnectivityReceiver$Listener listener) {
		this.listener = listener;
	}

	public void register(Context context) {
		// Each register must be matched by one unregister on the same Context.
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unregister(Context context) {
		// Android throws IllegalArgumentException when the receiver is not registered, so a call
		// without a matching register fails.
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The sticky broadcast redelivers the last change at registration, which would otherwise
		// look like a new change.
		if (isInitialStickyBroadcast())
			return;
		// The state comes from ConnectivityManager rather than the intent's extras, so the
		// listener always sees the current network.
		boolean connected = Common.checkNetWorkState(context);
		Common.traceLog('d', "ConnectivityReceiver", "connected= " + connected);
		listener.onConnectivityChanged(connected);
	}
}
