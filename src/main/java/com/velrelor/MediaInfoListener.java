/*
 * Info callback attached to the list player for one play task, kept only for logging.
 */
package com.velrelor;

import android.media.MediaPlayer;

import com.velrelor.util.Common;

/**
 * Logs the list player's info events; none is handled.
 */
public class MediaInfoListener implements MediaPlayer.OnInfoListener {
	private final Main$PlayAsyncTask task;

	public MediaInfoListener(Main$PlayAsyncTask task) {
		this.task = task;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Common.traceLog('d', "Main", task + " info what= " + what + " extra= " + extra);
		// false tells MediaPlayer the event was not handled; playback goes on unchanged.
		return false;
	}
}
