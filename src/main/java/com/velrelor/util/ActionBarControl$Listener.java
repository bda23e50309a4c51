/*
 * Callbacks the action bar raises; each one receives the ActionBarControl that raised it.
 */
package com.velrelor.util;

/**
 * Receives ActionBarControl's taps. isAtRoot picks the bar's background when it is shown.
 */
public interface ActionBarControl$Listener {
	void onUpClicked(ActionBarControl bar);

	void onWebBackClicked(ActionBarControl bar);

	void onWebFwdClicked(ActionBarControl bar);

	void onWebHomeClicked(ActionBarControl bar);

	boolean isAtRoot(ActionBarControl bar);
}
