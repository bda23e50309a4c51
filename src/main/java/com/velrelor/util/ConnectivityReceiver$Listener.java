/*
 * Receives the connected state after each network change.
 */
package com.velrelor.util;

/**
 * Told by ConnectivityReceiver whether the network is connected after a change.
 */
public interface ConnectivityReceiver$Listener {
	void onConnectivityChanged(boolean connected);
}
