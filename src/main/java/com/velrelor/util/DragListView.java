/*
 * A list view that allows a vertical overscroll of a fixed physical size. The limit is computed
 * once from the screen density at construction and passed to the platform overscroll logic in
 * place of the caller's vertical limit.
 */
package com.velrelor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragListView extends ListView {
	private Context context;
	private int overScrollLimit;

	public DragListView(Context context) {
		super(context);
		this.context = context;
		computeOverScrollLimit();
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		computeOverScrollLimit();
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		computeOverScrollLimit();
	}

	private void computeOverScrollLimit() {
		// 100 dp in pixels: density 2.0 gives 200, and density 2.625 gives 262 because the cast
		// drops the fraction.
		overScrollLimit = (int) (100 * this.context.getResources().getDisplayMetrics().density);
	}
	
	@Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // allow a vertical overscroll of up to 100dp
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, overScrollLimit,
                isTouchEvent);
    }
}
