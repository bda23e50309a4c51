package com.velrelor.player;

/**
 * Implemented by whatever plays audio; AudioFocusHelper tells it when the audio focus is gained
 * or lost.
 */
public interface AudioFocusable {
	/**
	 * The focus is back: play at full volume.
	 */
	public void onGainedAudioFocus();

	/**
	 * The focus is gone. With canDuck the player may go on at a low volume, otherwise it pauses.
	 */
	public void onLostAudioFocus(boolean canDuck);
}
