// A small replacement for the SlidingMenu library (com.slidingmenu.lib), written for this app: only what TabActivity and the fragments use.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 菜单放在内容后面；showMenu 把内容右移 (宽度 - behindOffset) 露出菜单，showContent 移回并隐藏菜单。
 * 不支持拖动手势；菜单打开时点一下露出的内容就关闭菜单。
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	public interface OnClosedListener {
		void onClosed();
	}

	private FrameLayout behind;
	private FrameLayout above;
	private boolean menuShowing = false;
	private int behindOffset = 0;
	private int shadowWidth = 0;
	private Drawable shadowDrawable;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 只有 TOUCHMODE_NONE：没有拖动手势，无需处理 */
	public void setTouchModeAbove(int i) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** 菜单宽度 = 屏幕宽度 - offset */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.rightMargin = behindOffset;
		behind.setLayoutParams(lp);
		requestLayout();
	}

	/** 菜单完全打开时渐暗为 0，没有滑动过程，所以不起作用 */
	public void setFadeDegree(float f) {
	}

	/** SLIDING_CONTENT：把 activity 的内容视图移进本容器，本容器放到 android.R.id.content 里 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored: the content view is always moved, whereas the library's
		// SLIDING_WINDOW mode wraps the window's decor instead.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		above.addView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int res) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, behind, true);
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		// Jumps straight to the open position, while the library's showMenu scrolls the content
		// over with an animation.
		above.setTranslationX(openOffset());
		invalidate();
	}

	public void showContent() {
		boolean wasShowing = menuShowing;
		menuShowing = false;
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
		invalidate();
		// Called at once here; the library calls it when the closing scroll ends.
		if (wasShowing && closedListener != null) {
			closedListener.onClosed();
		}
	}

	private int openOffset() {
		return Math.max(0, getWidth() - behindOffset);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (menuShowing) {
			above.setTranslationX(openOffset());
		}
	}

	// 菜单打开时，点在露出的内容上就关闭菜单
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return menuShowing && ev.getX() >= openOffset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!menuShowing) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() >= openOffset()) {
			showContent();
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadowDrawable != null && shadowWidth > 0) {
			int left = (int) above.getTranslationX();
			shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
			shadowDrawable.draw(canvas);
		}
	}
}
