/*
 * Error callback attached to the list player for one play task.
 */
package com.velrelor;

import android.media.MediaPlayer;

import com.velrelor.util.Common;

/**
 * Logs the list player's errors. It returns false, so MediaPlayer goes on to the completion
 * listener and the task ends the track as played.
 */
public class MediaErrorListener implements MediaPlayer.OnErrorListener {
	private final Main$PlayAsyncTask task;

	public MediaErrorListener(Main$PlayAsyncTask task) {
		this.task = task;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Logged at error level with the task, so a failed track can be told apart from a normal
		// end in the log.
		Common.traceLog('e', "Main", task + " error what= " + what + " extra= " + extra);
		return false;
	}
}
