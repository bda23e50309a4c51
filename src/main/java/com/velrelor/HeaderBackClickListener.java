/*
 * Gives the home header icon on the player page the same behaviour as the back key.
 */
package com.velrelor;

import android.view.View;

/**
 * The home header's icon on the player page goes back, as the back key does.
 */
public class HeaderBackClickListener implements View.OnClickListener {
	private final Main main;

	public HeaderBackClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View view) {
		// Main.goBack decides where going back leads.
		main.goBack();
	}
}
