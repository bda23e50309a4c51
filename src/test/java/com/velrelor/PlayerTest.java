/*
 * Tests of playback on the player page using book 200, whose three chapters Spring, Summer and
 * Autumn each last 3 s under ShadowMediaPlayer. openBook finds the home row by category id and
 * waits for the chapters. tap builds a row view from the adapter and clicks it. waitPlaying waits
 * until a chapter plays with its 3 s total shown. idleFor moves the main looper's clock forward.
 * marked reads the playing icon from a freshly built row. Each test opens the book, taps a chapter
 * and waits before acting, so timing depends on idleFor and not on real time.
 */
package com.velrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velrelor.entity.Cate_info;
import com.velrelor.entity.Content_info;
import com.velrelor.util.DeviceConfig$IdInfor;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

public class PlayerTest extends MainTestBase {
	/** Taps the home row of the book and waits for its chapters. */
	static void openBook(Main main, ListView list, int id) throws InterruptedException {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The book is matched by category id rather than by position. When no row matches,
			// nothing is tapped.
			if (((Cate_info) list.getAdapter().getItem(i)).getCateID() == id) {
				tap(list, i);
				break;
			}
		}
		// The wait covers both the switch to contentListAdapter and the chapters being bound.
		Start.waitUntil(() -> list.getAdapter() == main.contentListAdapter && list.getAdapter().getCount() > 0);
	}

	static void tap(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so no layout is needed, unlike
		// BrowseTest.row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits until the chapter titled so is playing with its total time shown. */
	static void waitPlaying(Main main, String title) throws InterruptedException {
		// The total time reads 00:00:03 only once the chapter is prepared, so the title alone
		// could match too early.
		Start.waitUntil(() -> title.equals(main.mediaTitleText.getText().toString())
				&& "00:00:03".equals(main.totalTimeText.getText().toString())
				&& main.appState.getListPlayer().isPlaying());
	}

	static void idleFor(long ms) {
		// Advancing the looper clock runs the delayed posts, such as progress updates and
		// completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private boolean marked(int position) {
		// A fresh row reflects the adapter's current playing position instead of a stale recycled
		// view.
		View row = main.contentListAdapter.getView(position, null, list);
		return row.findViewById(R.id.content_playing_icon).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aChapterPlaysOnThePlayerPageAndTheNextFollows() throws Exception {
		openBook(main, list, 200);
		tap(list, 0);
		assertTrue(main.isPlayerPageDisplayed());
		waitPlaying(main, "Spring");
		assertEquals("The Quiet Garden", main.playListTitleText.getText().toString());
		assertTrue(main.mediaAuthorText.getText().toString().contains("June Harper"));
		assertEquals("A free book: a year in an old walled garden.", main.playListDescriptionText.getText().toString());
		assertNotNull(main.coverImageView.getDrawable());
		assertTrue(marked(0));
		assertFalse(marked(1));

		// After 1.5 s the time shows whole seconds, 00:00:01. Progress is at least 1000 ms and the
		// maximum is the 3000 ms duration.
		idleFor(1500);
		waitUntil(() -> "00:00:01".equals(main.currentTimeText.getText().toString()));
		assertTrue(main.playProgressBar.getProgress() >= 1000);
		assertEquals(3000, main.playProgressBar.getMax());

		// Pause and resume take effect at once, with no looper time passing in between.
		main.playPauseButton.performClick();
		assertFalse(main.appState.getListPlayer().isPlaying());
		main.playPauseButton.performClick();
		assertTrue(main.appState.getListPlayer().isPlaying());

		// 1.5 s plus 2 s is 3.5 s, past the 3 s of Spring, so its completion starts Summer and
		// moves the mark.
		idleFor(2000);
		waitPlaying(main, "Summer");
		assertTrue(marked(1));
		assertFalse(marked(0));
	}

	@Test
	public void previousAndNextWrapAndStopCancels() throws Exception {
		openBook(main, list, 200);
		tap(list, 0);
		waitPlaying(main, "Spring");
		// Previous from the first chapter wraps to the last, Autumn. Next from Autumn wraps back
		// to Spring.
		main.previousTrackButton.performClick();
		waitPlaying(main, "Autumn");
		main.nextTrackButton.performClick();
		waitPlaying(main, "Spring");

		// Stop clears playTask, resets the total time to 00:00:00 and removes the mark. Play then
		// starts Spring again.
		main.stopButton.performClick();
		waitUntil(() -> main.appState.playTask == null);
		assertFalse(main.appState.getListPlayer().isPlaying());
		assertEquals("00:00:00", main.totalTimeText.getText().toString());
		assertFalse(marked(0));

		main.playPauseButton.performClick();
		waitPlaying(main, "Spring");
	}

	/** The device cannot play the chapter at the position. */
	private void unregister(int position) {
		String url = ((Content_info) main.contentListAdapter.getItem(position)).getUrl();
		// ShadowMediaPlayer.addException makes setting this chapter's URL as the data source throw
		// an IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException());
	}

	@Test
	public void aFailingChapterMovesOnAndAtTheEndReturnsToTheList() throws Exception {
		openBook(main, list, 200);
		// With chapters 0 and 2 failing, tapping 0 skips to Summer. Next then fails on Autumn, and
		// instead of wrapping the player is released and the list page returns.
		unregister(0);
		unregister(2);
		tap(list, 0);
		waitPlaying(main, "Summer");
		main.nextTrackButton.performClick();
		waitUntil(() -> main.appState.getListPlayer() == null);
		assertTrue(main.isListPageDisplayed());
		assertFalse(marked(2));
	}

	@Test
	public void thePlaybackIsReportedToTheServer() throws Exception {
		openBook(main, list, 200);
		tap(list, 1);
		// The stub server records the play report with the device id and list 200, and the wait
		// ends once it appears.
		String report = "/play?device=" + DeviceConfig$IdInfor.getDeviceId(main) + "&list=200";
		waitUntil(() -> server.reports().contains(report));
	}

	@Test
	public void audioFocusLossPausesDuckingLowersAndGainResumes() throws Exception {
		openBook(main, list, 200);
		tap(list, 0);
		waitPlaying(main, "Spring");
		AudioManager audio = (AudioManager) main.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		// The listener of the last focus request is the one Main registered when playback started.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		// The shadow is kept so the volume can be read across the focus changes.
		ShadowMediaPlayer player = shadowOf(main.appState.getListPlayer());

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(main.appState.getListPlayer().isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(main.appState.getListPlayer().isPlaying());
		// Regaining focus resumes at full volume, 1.0. Ducking then keeps playing at 0.1.
		assertEquals(1.0f, player.getLeftVolume(), 0);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertTrue(main.appState.getListPlayer().isPlaying());
		assertEquals(0.1f, player.getLeftVolume(), 0);
	}
}
