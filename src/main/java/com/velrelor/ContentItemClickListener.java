/*
 * Connects a tap on a chapter row to Main's play list setup, player page and playback.
 */
package com.velrelor;

import android.view.View;
import android.widget.AdapterView;

/**
 * A chapter row builds the play list from the current book, starting at that row, then opens the
 * player page and plays.
 */
public class ContentItemClickListener implements AdapterView.OnItemClickListener {
	private final Main main;

	public ContentItemClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When setUpPlayList answers false, the page stays and nothing plays.
		if (Main.setUpPlayList(main, main, main.appState.currentCate, main.contentListAdapter, position)) {
			// The player page is shown before playback starts.
			main.displayPlayerPage();
			main.startPlayback(main);
		}
	}
}
