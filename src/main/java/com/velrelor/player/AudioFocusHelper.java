/*
 * Connects the system's audio focus to the app's player. requestFocus registers this object with
 * AudioManager for the music stream. AudioManager then calls onAudioFocusChange, which maps the
 * focus events onto the AudioFocusable's two callbacks. abandonFocus uses the same object to undo
 * the request.
 */
package com.velrelor.player;

import android.content.Context;
import android.media.AudioManager;

import com.velrelor.util.Common;

/**
 * Requests and abandons the music stream's audio focus through AudioManager and passes the focus
 * changes on to its AudioFocusable.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private AudioManager audioManager;
	private AudioFocusable focusable;

	public AudioFocusHelper(Context context, AudioFocusable focusable) {
		// The AudioManager is looked up once and kept for both requesting and abandoning.
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.focusable = focusable;
	}

	/**
	 * True when the focus was granted.
	 */
	public boolean requestFocus() {
		// AUDIOFOCUS_GAIN asks for focus with no end time. Passing this object makes later changes
		// arrive at onAudioFocusChange.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
				audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	/**
	 * True when the focus was given up.
	 */
	public boolean abandonFocus() {
		// It must be called with this same object, the one registered in requestFocus.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}

	/**
	 * A transient loss that allows ducking lets the player go on quietly; any other loss stops it.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		Common.traceLog('d', "AudioFocusHelper", "focusChange= " + focusChange);
		// Any other value, such as a transient gain, is logged and ignored.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			focusable.onGainedAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			focusable.onLostAudioFocus(true);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			focusable.onLostAudioFocus(false);
			break;
		}
	}
}
