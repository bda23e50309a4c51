/*
 * Wraps an Android GestureDetector. The owner must pass every touch event to onTouchEvent. The
 * detector reports double taps straight to the listener. Flings go to onSwipeFling, which keeps
 * only those within the distance limits and above the speed limit and picks a direction along the
 * longer axis. Distances are in pixels, and the minimum and maximum can be changed after
 * construction.
 */
package com.velrelor.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the touches it is given into swipes and double taps for its listener. A fling is a swipe
 * when it moves at least the minimum distance, at most the maximum distance, fast enough; the
 * longer axis gives the direction.
 */
public class SimpleGestureFilter {
	public static final int SWIPE_UP = 1;
	public static final int SWIPE_DOWN = 2;
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;

	/**
	 * These defaults are pixels along either axis.
	 */
	private int swipeMinDistance = 100;
	private int swipeMaxDistance = 350;
	/**
	 * Pixels per second.
	 */
	private int swipeMinVelocity = 100;

	private final SimpleGestureFilter$SimpleGestureListener listener;
	private final GestureDetector detector;

	public SimpleGestureFilter(Activity activity, SimpleGestureFilter$SimpleGestureListener listener) {
		this.listener = listener;
		this.detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling's result becomes onFling's return value, so a fling that is not a
				// swipe stays unconsumed.
				return onSwipeFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				SimpleGestureFilter.this.listener.onDoubleTap();
				// Returning true marks the double tap as handled.
				return true;
			}
		});
	}

	public void setSwipeMaxDistance(int distance) {
		this.swipeMaxDistance = distance;
	}

	public void setSwipeMinDistance(int distance) {
		this.swipeMinDistance = distance;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The detector needs every event of a gesture in order; a missing down or up event means
		// no fling or double tap is reported.
		return detector.onTouchEvent(event);
	}

	private boolean onSwipeFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The detector may report a fling without its first event.
		if (e1 == null)
			return false;
		float xDistance = Math.abs(e1.getX() - e2.getX());
		float yDistance = Math.abs(e1.getY() - e2.getY());
		// A move longer than the maximum on either axis is rejected. Exactly 350 still passes,
		// because the test is strictly greater.
		if (xDistance > swipeMaxDistance || yDistance > swipeMaxDistance)
			return false;

		int direction = 0;
		// Ties go to the horizontal axis. For example, with e1 at x=100 and e2 at x=300, a
		// 50-pixel vertical move and velocityX 500, xDistance is 200. That is more than 100 and
		// within 350, so the swipe is SWIPE_RIGHT.
		if (xDistance >= yDistance) {
			// Both tests are strict, so a move of exactly 100 pixels or a speed of exactly 100
			// pixels per second is not a swipe.
			if (Math.abs(velocityX) > swipeMinVelocity && xDistance > swipeMinDistance)
				direction = (e1.getX() > e2.getX() ? SWIPE_LEFT : SWIPE_RIGHT);
		} else {
			if (Math.abs(velocityY) > swipeMinVelocity && yDistance > swipeMinDistance)
				direction = (e1.getY() > e2.getY() ? SWIPE_UP : SWIPE_DOWN);
		}
		// A fling that is too short or too slow on its longer axis leaves direction at 0 and is
		// not reported.
		if (direction == 0)
			return false;
		listener.onSwipe(direction);
		return true;
	}
}
