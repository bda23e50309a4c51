/*
 * Plays the current item of the shared list player and keeps the player page in step with it.
 * doInBackground prepares the player synchronously, starts it and asks for audio focus, then
 * publishes a state code about every 900 ms until playback is marked done or the list player is
 * released. onProgressUpdate turns each code into control enabling, time text and progress-bar
 * updates on the UI thread. onPostExecute and onCancelled reset the player, drop its listeners,
 * give up audio focus and start a replacement task that startPlayback left pending in
 * appState.playTask; onPostExecute then moves to the next item or stops, based on the shared retry
 * counter. As AudioFocusable it reconfigures the player whenever focus changes.
 */
package com.velrelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;

import com.velrelor.player.AudioFocusHelper;
import com.velrelor.player.AudioFocusable;
import com.velrelor.player.AudioFocusable$AudioFocus;
import com.velrelor.player.Player;
import com.velrelor.player.Player$Media;
import com.velrelor.util.Common;
import com.velrelor.util.DeviceConfig$IdInfor;

import java.util.concurrent.CancellationException;

public class Main$PlayAsyncTask extends AsyncTask<Void, Integer, Boolean> implements AudioFocusable
{
	private ProgressDialog progressDialog;
	/**
	 * The activity whose appState and views the task drives; unlike activity it never changes.
	 */
	final Main owner;
	/**
	 * Context for dialogs and the device id; null while detached, in which case onPreExecute and
	 * onPostExecute skip their work.
	 */
	private Activity activity = null;
	/**
	 * Set through markPlaybackDone; it ends the progress loop, so the task finishes with success.
	 */
	boolean	playbackDone = false;

	private AudioFocusHelper audioFocusHelper = null;
	/**
	 * Before Froyo there is no focus helper and onPreExecute treats focus as held.
	 */
	AudioFocusable$AudioFocus focusState = AudioFocusable$AudioFocus.NoFocusNoDuck;

	public Main$PlayAsyncTask(Main main, Activity activity) {
		super();
		owner = main;
		this.activity = activity;
	}

	static void markPlaybackDone(Main$PlayAsyncTask task) {
		task.playbackDone = true;
	}

	public void attachActivity(Main activity) {
		this.activity = activity;
	}
	public void detachActivity() {
		this.activity = null;
	}

	@Override
	protected Boolean doInBackground(Void... argvs) {
		return playInBackground();
	}

	private Boolean playInBackground() {
		Thread.currentThread().setName(this.toString());
		// The item is taken from the play list when the task starts, so it plays whatever position
		// the list points at then.
		Player listPlayer = owner.appState.getListPlayer();
		Player$Media media = listPlayer.getPlayList().getCurrentMedia();
		Common.traceLog('v', "Main", Main$PlayAsyncTask.this + " " + media.toString());

		try {
			// Sent first so the UI locks its controls while the player prepares.
			publishProgress(PREPARE_PLAY);
			listPlayer.reset();
			Common.traceLog('d', "Main", "preparing MediaPlayer");
			if (null != listPlayer) {
				// The listeners are built on this task so player events reach it; clearListeners
				// removes them when the task ends.
				listPlayer.setOnPreparedListener( new MediaPreparedListener(Main$PlayAsyncTask.this) );
				listPlayer.setOnCompletionListener( new MediaCompletionListener(Main$PlayAsyncTask.this) );
				listPlayer.setOnInfoListener( new MediaInfoListener(Main$PlayAsyncTask.this) );
				listPlayer.setOnErrorListener( new MediaErrorListener(Main$PlayAsyncTask.this) );
				listPlayer.setOnSeekCompleteListener( null );
				listPlayer.setOnBufferingUpdateListener( null );
			}
			listPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			listPlayer.setDataSource(media.getUrl());
			// prepare blocks this worker thread until the source is ready or fails; any exception
			// makes the task return false, which onPostExecute counts as a failed try.
			listPlayer.prepare();
			if (isCancelled()) {
				return false;
			}

			publishProgress(PLAY_PREPARED);
			Common.traceLog('v', "Main", Main$PlayAsyncTask.this + " prepare done, start now!");
			listPlayer.start();
		} catch (Exception e) {
			Common.traceLog('v', "Main", "err= " + e.toString());
			return false;
		}

		if (isCancelled())
			return false;

		// Focus is requested only after playback has started and only when it isn't already held.
		if (focusState != AudioFocusable$AudioFocus.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus()) {
			focusState = AudioFocusable$AudioFocus.Focused;
		}

		publishProgress(PLAYING);
		if (isCancelled())
			return false;

		// report progress until playback ends or the list player is released
		while (owner.appState.getListPlayer() != null && !playbackDone) {
			try {
				// Each pass publishes a position update and sleeps 900 ms; a cancel, an interrupt
				// or an error ends the loop with false, while playbackDone or release of the list
				// player ends it with true.
				publishProgress(PLAY_PROGRESS);
				Thread.sleep(900);
				if (isCancelled())
					return false;
			} catch (InterruptedException e) {
				Common.traceLog('v', "Main", Main$PlayAsyncTask.this + " " + e.toString());
				e.printStackTrace();
				return false;
			} catch (CancellationException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				Common.traceLog('v', "Main", e.toString());
				e.printStackTrace();
				// Other errors are published as PLAY_ERROR so the UI thread cancels the task.
				publishProgress(PLAY_ERROR);
				return false;
			}
		}

		publishProgress(PLAY_COMPLETED);
		return true;
	}

	/**
	 * State codes passed through publishProgress and dispatched in onProgressUpdate.
	 */
	private static final int PREPARE_PLAY = 221;
	private static final int PLAY_PREPARED = 222;
	private static final int PLAYING = 223;
	private static final int PLAY_PROGRESS = 224;
	private static final int PLAY_COMPLETED = 225;
	private static final int PLAY_ERROR = 227;

	@Override
	protected void onProgressUpdate(Integer... states) {
		if (isCancelled() || owner.appState==null)
			return;

		Player listPlayer = owner.appState.getListPlayer();
		if(listPlayer == null)
		{
			// A released player leaves nothing to show, so the task cancels itself and onCancelled
			// resets the controls.
			cancel(true);
			return;
		}

		switch (states[0]) {
			case PREPARE_PLAY:
				owner.previousTrackButton.setEnabled(false);
				owner.nextTrackButton.setEnabled(false);
				owner.playPauseButton.setEnabled(false);
				owner.stopButton.setEnabled(false);
				owner.backToListButton.setEnabled(false);
				owner.shareFriendsButton.setEnabled(false);
				owner.shareWeiboButton.setEnabled(false);
				owner.shareTencentButton.setEnabled(false);
				owner.currentTimeText.setText("00:00:00");
				owner.totalTimeText.setText("00:00:00");
				owner.playProgressBar.setProgress(0);
				// Marks the playing row in the content list.
				if (owner.contentListAdapter != null)
					owner.contentListAdapter.setPlayNowID(listPlayer.getIdOfMediaBeingPlayed());
				break;
			case PLAY_PREPARED:
				if (progressDialog!=null && progressDialog.isShowing() == true)
					progressDialog.dismiss();
				break;
			case PLAYING:
				owner.previousTrackButton.setEnabled(true);
				owner.nextTrackButton.setEnabled(true);
				owner.playPauseButton.setEnabled(true);
				owner.stopButton.setEnabled(true);
				owner.backToListButton.setEnabled(true);
				owner.shareFriendsButton.setEnabled(true);
				owner.shareWeiboButton.setEnabled(true);
				owner.shareTencentButton.setEnabled(true);
				owner.playPauseButton.setBackgroundResource(R.drawable.pause);
				owner.totalTimeText.setText(Common.formatTime(listPlayer.getDuration()));
				// The bar's range is the track duration, so PLAY_PROGRESS can feed positions into
				// it directly.
				owner.playProgressBar.setMax(listPlayer.getDuration());
				if (owner.contentListAdapter != null)
					owner.contentListAdapter.setPlayNowID(listPlayer.getIdOfMediaBeingPlayed());
				break;
			case PLAY_PROGRESS:
				int currentPosition = listPlayer.getCurrentPosition();
				owner.playProgressBar.setProgress(currentPosition);
				owner.currentTimeText.setText(Common.formatTime(currentPosition));
				if (owner.contentListAdapter != null)
					owner.contentListAdapter.setPlayNowID(listPlayer.getIdOfMediaBeingPlayed());
				break;
			case PLAY_COMPLETED:
				// The stop button keeps its state, unlike the other controls.
				owner.previousTrackButton.setEnabled(false);
				owner.nextTrackButton.setEnabled(false);
				owner.playPauseButton.setEnabled(false);
				owner.backToListButton.setEnabled(false);
				owner.shareFriendsButton.setEnabled(false);
				owner.shareWeiboButton.setEnabled(false);
				owner.shareTencentButton.setEnabled(false);
				owner.currentTimeText.setText("00:00:00");
				owner.totalTimeText.setText("00:00:00");
				owner.playProgressBar.setProgress(0);
				break;
			case PLAY_ERROR:
				Common.traceLog('v', "Main", "PLAY_ERROR");
				cancel(true);
				break;
		}
	}

	@Override
	protected void onPostExecute(Boolean playComplete) {
		Common.traceLog('v', "Main", Main$PlayAsyncTask.this + " playComplete= " + playComplete + " isCancelled()= " + isCancelled());
		// After a cancel onCancelled has done the cleanup; a detached task leaves everything
		// alone.
		if(isCancelled() || activity==null) return;

		if(progressDialog!=null && progressDialog.isShowing() == true)
			progressDialog.dismiss();

		if(owner.appState.getListPlayer() != null){
			owner.appState.getListPlayer().reset();
			clearListeners(owner.appState.getListPlayer());
		}
		if(audioFocusHelper != null)
			audioFocusHelper.abandonFocus();

		// startPlayback may have stored a newer, unstarted task while this one ran; it is executed
		// here now that this one is done, and a slot still holding this task is cleared.
		if (owner.appState.playTask != null) {
			if(owner.appState.playTask != this) {
				if (owner.appState.playTask.getStatus() == AsyncTask.Status.PENDING)
					owner.appState.playTask.execute();
			} else
				owner.appState.playTask = null;
		}

		// e.g. a first failure raises retryCount to 1 and, away from the end of the list, plays
		// the next item; a second failure in a row raises it to 2 and playback stops there. A
		// completed item resets the count to 0 and moves on.
		if (!playComplete) {
			Main.retryCount++;
			// A failure on the last item releases the player and returns to the list page.
			if (owner.appState.getListPlayer().getPlayList().isAtEndOfList()) {
				owner.cancelPlayTask();
				owner.appState.releaseListPlayer();
				owner.contentListAdapter.clearPlayNowID();
				if (owner.isPlayerPageDisplayed())
					owner.displayListPage();
			} else if (Main.retryCount < 2) {
				owner.playNext(activity);
			}
		} else {
			Main.retryCount = 0;
			owner.playNext(activity);
		}

		owner.updateHeader(owner.appState.currentCateId);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(activity == null) return;

		if (Common.checkNetWorkState(activity)) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(owner.appState.getListPlayer().getPlayList().getCurrentMedia().getTitle());
			progressDialog.setMessage(activity.getString(R.string.progress_msg));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new PlayPrepareCancelListener(this));
			progressDialog.show();
		} else {
			// Without a network no progress dialog is shown; the retry dialog comes up instead and
			// the task still runs.
			owner.showDialog(Main.RETRY_DOWNLOAD_DIALOG);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			audioFocusHelper = new AudioFocusHelper(owner.getApplicationContext(), this);
		else
			focusState = AudioFocusable$AudioFocus.Focused;

		try {
			// The report runs on its own thread so its network work doesn't hold up playback;
			// failing to start it is only logged.
			Thread report = new Thread(new UserActivityReportRunnable(owner,
					owner.appState.getListPlayer().getPlayList().getId(),
					DeviceConfig$IdInfor.getDeviceId(activity)), "reportUserActivity");
			report.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onGainedAudioFocus() {
		focusState = AudioFocusable$AudioFocus.Focused;
		// restart media player with new focus settings
		if (owner.appState.getListPlayer() != null) {
			owner.appState.getListPlayer().configAndStartMediaPlayer(focusState);
		}
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		// Ducking is allowed only when the focus loss permits it; the player applies the new state
		// itself.
		focusState = canDuck ? AudioFocusable$AudioFocus.NoFocusCanDuck : AudioFocusable$AudioFocus.NoFocusNoDuck;
		// start/restart/pause media player with new focus settings
		if (owner.appState.getListPlayer() != null) {
			owner.appState.getListPlayer().configAndStartMediaPlayer(focusState);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (progressDialog!=null && progressDialog.isShowing() == true)
			progressDialog.dismiss();

		// Without appState the state has been released and there is nothing to reset.
		if(owner.appState != null) {
			if(owner.appState.getListPlayer() != null){
				owner.appState.getListPlayer().reset();
				clearListeners(owner.appState.getListPlayer());
			}
			if(audioFocusHelper!=null) {audioFocusHelper.abandonFocus();}

			owner.contentListAdapter.clearPlayNowID();
			// Same handoff as in onPostExecute: startPlayback cancels the running task and leaves
			// the new one pending for this method to start.
			if (owner.appState.playTask != null) {
				if(owner.appState.playTask != this) {
					if (owner.appState.playTask.getStatus() == AsyncTask.Status.PENDING)
						owner.appState.playTask.execute();
				} else
					owner.appState.playTask = null;
			}
			// Controls are re-enabled and the button shows play, so the user can start again.
			owner.previousTrackButton.setEnabled(true);
			owner.nextTrackButton.setEnabled(true);
			owner.playPauseButton.setEnabled(true);
			owner.stopButton.setEnabled(true);
			owner.backToListButton.setEnabled(true);
			owner.shareFriendsButton.setEnabled(true);
			owner.shareWeiboButton.setEnabled(true);
			owner.shareTencentButton.setEnabled(true);
			owner.playPauseButton.setBackgroundResource(R.drawable.play);
			owner.currentTimeText.setText("00:00:00");
			owner.totalTimeText.setText("00:00:00");
			owner.playProgressBar.setProgress(0);
			owner.updateHeader(owner.appState.currentCateId);
		}
	}

	/**
	 * Removing the listeners keeps a finished task from receiving events of the next track.
	 */
	private static void clearListeners(Player listPlayer) {
		if(listPlayer != null){
			listPlayer.setOnPreparedListener(null);
			listPlayer.setOnCompletionListener(null);
			listPlayer.setOnInfoListener(null);
			listPlayer.setOnErrorListener(null);
			listPlayer.setOnSeekCompleteListener(null);
			listPlayer.setOnBufferingUpdateListener(null);
		}
	}
}
