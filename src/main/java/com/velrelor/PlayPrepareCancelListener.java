/*
 * Ties the play task's progress dialog cancel to that task.
 */
package com.velrelor;

import android.content.DialogInterface;

/**
 * Cancelling the play task's progress dialog cancels the task.
 */
public class PlayPrepareCancelListener implements DialogInterface.OnCancelListener {
	private final Main$PlayAsyncTask task;

	public PlayPrepareCancelListener(Main$PlayAsyncTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Passing true asks for running work to be interrupted as well.
		task.cancel(true);
	}
}
