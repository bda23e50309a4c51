/*
 * Routes a header icon click on the collection page to Main.goToCollectionPage.
 */
package com.velrelor;

import android.view.View;

/**
 * The collection page's header icon loads the collection again.
 */
public class CollectionHeaderClickListener implements View.OnClickListener {
	private final Main main;

	public CollectionHeaderClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View view) {
		main.goToCollectionPage();
	}
}
