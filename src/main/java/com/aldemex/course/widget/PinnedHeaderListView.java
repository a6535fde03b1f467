/*
 * Shows a ListView with one extra header view pinned over the top of its rows, where the adapter
 * decides what the header shows and whether it is hidden, in place or pushed up. The header is
 * never added as a child, so the list measures it in onMeasure, places it in onLayout and draws it
 * itself in dispatchDraw. After each layout, configureHeaderView asks the adapter for the state of
 * the first visible position and lets it fill the header. It then re-measures the header through
 * layoutHeader and sets mHeaderViewVisible, which dispatchDraw reads. Nothing happens until both a
 * header view and an adapter implementing PinnedHeaderAdapter are set.
 */
package com.aldemex.course.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部悬浮标题栏的 ListView，标题内容和状态由 PinnedHeaderAdapter 决定。
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * Implemented by the list's adapter; configureHeaderView handles these three states, and any
	 * other value leaves the header's visibility as it was.
	 */
	public interface PinnedHeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		/**
		 * Called before layoutHeader re-measures the header, so a change of content can also
		 * change its height.
		 */
		void configurePinnedHeader(View header, int position);
	}

	/**
	 * mAdapter is the adapter cast to PinnedHeaderAdapter, or null when it does not implement it;
	 * mDataAdapter is the same object, used for its row count.
	 */
	private PinnedHeaderAdapter mAdapter;
	private ListAdapter mDataAdapter;
	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passing null keeps the current fading edge; requestLayout runs onMeasure and onLayout again
	 * so a new header gets sized and placed.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		// 标题栏盖在列表上，列表边缘不需要渐隐
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// 加了 footer 之后 getAdapter() 是包装类，所以保存传入的 adapter
		mDataAdapter = adapter;
		// A plain adapter leaves mAdapter null, which turns configureHeaderView into a no-op.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is measured against the list's own specs, so its width follows the list's
			// width.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// The header is placed at the top-left at its measured size, then set up for the
			// current first row on every layout pass.
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * 根据第一个可见行设置标题栏的内容和位置
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		// An empty list hides the header, and invalidate makes sure the last drawn header is
		// cleared.
		if (mDataAdapter == null || mDataAdapter.getCount() == 0) {
			mHeaderViewVisible = false;
			invalidate();
			return;
		}
		// footer 等不属于数据的行不处理
		if (position < 0 || position >= mDataAdapter.getCount()) {
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position);
			layoutHeader(0);
			mHeaderViewVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// With the first row's bottom at 30 and a 50-pixel header, y = 30 - 50 = -20: the
			// header sits 20 pixels above the top and only its lower 30 show. If the bottom is 50
			// or more, y stays 0.
			View firstView = getChildAt(0);
			int y = 0;
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int headerHeight = mHeaderView.getHeight();
				if (bottom < headerHeight) {
					y = bottom - headerHeight;
				}
			}
			mAdapter.configurePinnedHeader(mHeaderView, position);
			layoutHeader(y);
			mHeaderViewVisible = true;
			break;
		}
		// The redraw lets dispatchDraw pick up the new state and position.
		invalidate();
	}

	/**
	 * 内容变了以后重新测量标题栏，并放到 y 处
	 */
	private void layoutHeader(int y) {
		// The width is exact to the width measured in onMeasure, and the height is unspecified so
		// the header wraps its new content.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderViewWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the rows so it covers them.
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
