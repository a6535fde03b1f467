/*
 * A ViewPager whose swipe handling can be switched off with setCanScroll. While it is off, the
 * pager neither intercepts nor consumes touches, so they stay with child views or go back to the
 * parent.
 */
package com.aldemex.course.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关掉手势滑动的 ViewPager，关掉后只能用 setCurrentItem 换页。
 */
public class MyViewPager extends ViewPager {

	/**
	 * Defaults to true, so the pager swipes normally until this is turned off.
	 */
	private boolean isCanScroll = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isCanScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isCanScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
