/*
 * Prepared callback attached to one play task's list player; it only writes a log line.
 */
package com.velrelor;

import android.media.MediaPlayer;

import com.velrelor.util.Common;

/**
 * The list player's prepared callback. Main$PlayAsyncTask prepares synchronously and starts the
 * player itself, so this only logs.
 */
public class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
	private final Main$PlayAsyncTask task;

	public MediaPreparedListener(Main$PlayAsyncTask task) {
		this.task = task;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The task is named in the log, so each prepare can be matched to its task.
		Common.traceLog('d', "Main", task + " prepared");
	}
}
