/*
 * Handles long presses on chapter rows by declining them.
 */
package com.velrelor;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a chapter row does nothing and is not consumed.
 */
public class ContentItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final Main main;

	public ContentItemLongClickListener(Main main) {
		this.main = main;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// false leaves the event unconsumed, so Android treats it as not handled.
		return false;
	}
}
