/*
 * Lays out its visible children as a flow: left to right with a fixed gap, starting a new row when
 * the next child would pass the inner width. onMeasure and onLayout walk the children with the
 * same wrapping rule. The first adds up the row heights and the second places each child, so the
 * two must stay in step or children land outside the measured height.
 */
package com.welvitor.grabredenvelope.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 类说明：子控件横向排列，一行放不下时自动换行
 */
public class AutoNextLineLinearlayout extends LinearLayout {

	private int space;

	public AutoNextLineLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is the 8dp gap between neighbours on a row, for example 16 px at density 2. Rows
		// are stacked with no gap between them.
		space = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxWidth = width - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test puts a child wider than the row on a row of its own instead of
			// producing empty rows. With an inner width of 300, a gap of 16 and children 100 wide,
			// the third child would start at 232, and 232 + 100 > 300, so it wraps.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth() + space;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Width is always the spec's size; height is the sum of all rows plus vertical padding,
		// limited by the spec.
		setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// x starts at paddingLeft and wraps at the right padding, so the usable width equals
		// onMeasure's width minus both paddings.
		int maxWidth = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxWidth) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + space;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
