/*
 * Bridges MediaPlayer's completion callback to the play task it belongs to.
 */
package com.velrelor;

import android.media.MediaPlayer;

import com.velrelor.util.Common;

/**
 * Ends the task's progress loop when the media has played to its end (or failed, see
 * MediaErrorListener).
 */
public class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	private final Main$PlayAsyncTask task;

	public MediaCompletionListener(Main$PlayAsyncTask task) {
		this.task = task;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Common.traceLog('d', "Main", task + " completed");
		// The static markPlaybackDone is handed this listener's own task, so only that task's loop
		// ends.
		Main$PlayAsyncTask.markPlaybackDone(task);
	}
}
