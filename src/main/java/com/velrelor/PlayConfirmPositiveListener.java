/*
 * Starts a purchase from the positive button of the pay dialog.
 */
package com.velrelor;

import android.content.DialogInterface;

import com.velrelor.util.DataCache;

/**
 * Yes on the pay dialog: buys the category of the list player's play list.
 */
public class PlayConfirmPositiveListener implements DialogInterface.OnClickListener {
	private final Main main;

	public PlayConfirmPositiveListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The id comes from the play list rather than the open category, so it buys the book that
		// was about to play.
		int playListId = main.appState.getListPlayer().getPlayList().getId();
		// DataCache maps the id back to its Cate_info for Main.purchase.
		main.purchase(DataCache.getCataInfo(playListId));
	}
}
