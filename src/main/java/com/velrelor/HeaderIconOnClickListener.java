/*
 * Gives a category's header icon the same behaviour as the back key.
 */
package com.velrelor;

import android.view.View;

/**
 * A category's header icon goes up to its parent, as the back key does.
 */
public class HeaderIconOnClickListener implements View.OnClickListener {
	private final Main main;

	public HeaderIconOnClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View view) {
		// Main.goBack decides where going back leads.
		main.goBack();
	}
}
