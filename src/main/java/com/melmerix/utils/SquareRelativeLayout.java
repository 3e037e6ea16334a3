/*
 * A FrameLayout that measures itself with the width spec for both dimensions, so its height
 * follows its width and it stays square.
 */
package com.melmerix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareRelativeLayout extends FrameLayout {

	/**
	 * Only the inflation constructor taking attributes exists, so the view is built from layout
	 * XML.
	 */
	public SquareRelativeLayout(
			Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is used for both dimensions to keep the layout square
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
