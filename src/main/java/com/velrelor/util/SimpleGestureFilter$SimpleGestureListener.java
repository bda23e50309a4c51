/*
 * Callbacks for the swipes and double taps that SimpleGestureFilter recognises.
 */
package com.velrelor.util;

/**
 * What SimpleGestureFilter reports: a swipe with its direction (SimpleGestureFilter.SWIPE_UP,
 * SWIPE_DOWN, SWIPE_LEFT, SWIPE_RIGHT) and a double tap.
 */
public interface SimpleGestureFilter$SimpleGestureListener {
	void onSwipe(int direction);

	void onDoubleTap();
}
