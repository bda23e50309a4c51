/*
 * A TextView subclass that adds no behaviour of its own. CateListAdapter sets its lines and
 * ellipsis.
 */
package com.velrelor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The category description's TextView; CateListAdapter sets its lines and ellipsis.
 */
public class EllipsizingTextView extends TextView {
	public EllipsizingTextView(Context context) {
		super(context);
	}

	/**
	 * The (Context, AttributeSet) constructor is the one layout inflation calls, so it is what
	 * lets the view be declared in XML.
	 */
	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
