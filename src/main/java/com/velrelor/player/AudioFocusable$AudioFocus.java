/*
 * The three focus states a player tracks between AudioFocusable's callbacks.
 */
package com.velrelor.player;

/**
 * The audio focus a player holds: none (pause), none but ducking allowed (low volume), or held.
 */
public enum AudioFocusable$AudioFocus {
	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused
}
