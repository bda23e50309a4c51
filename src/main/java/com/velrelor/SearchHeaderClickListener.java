/*
 * Routes a header icon click on the search page to the activity's search request.
 */
package com.velrelor;

import android.view.View;

/**
 * The search page's header icon opens the search box.
 */
public class SearchHeaderClickListener implements View.OnClickListener {
	private final Main main;

	public SearchHeaderClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View view) {
		// Uses Activity.onSearchRequested.
		main.onSearchRequested();
	}
}
