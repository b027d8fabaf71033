/*
 * Subclasses ExpandableListView with only the three standard view constructors, so layouts can
 * inflate it by class name while all behaviour stays the framework's.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The ExpandableListView the recents and conversations layouts inflate. Only the inflation
 * constructors are added; everything else is the framework's.
 */
public class PatchedExpandableListView extends ExpandableListView {
	public PatchedExpandableListView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this (Context, AttributeSet) form, and inflating the layout fails
	 * without it.
	 */
	public PatchedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PatchedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
