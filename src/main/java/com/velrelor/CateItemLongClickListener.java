/*
 * Routes a long press on a category row to the adapter's expand toggle.
 */
package com.velrelor;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a category row expands it, or collapses it when it is already expanded.
 */
public class CateItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final Main main;

	public CateItemLongClickListener(Main main) {
		this.main = main;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		main.cateListAdapter.toggleExpandedView(position);
		// Returning true consumes the press, so no normal click follows it.
		return true;
	}
}
