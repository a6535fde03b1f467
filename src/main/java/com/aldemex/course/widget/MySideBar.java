/*
 * Draws 27 index labels, "#" followed by A to Z, in equal vertical slots and maps touches to those
 * slots. A down or move into a new slot stores it in choose, notifies the listener once and
 * redraws that slot highlighted. Lifting or cancelling clears the highlight. dispatchTouchEvent
 * always returns true, so the bar takes the whole gesture.
 */
package com.aldemex.course.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条，手指按下或滑过某个字母时通知监听者。
 */
public class MySideBar extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
			"S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted letter, or -1 when no finger is down.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public MySideBar(Context context) {
		super(context);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		float singleHeight = (float) height / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		paint.setAntiAlias(true);
		// Text is 12dp unless the slots are shorter. For example, an 810 px bar at density 3 has
		// 30 px slots, so the text is 24 px instead of 36.
		paint.setTextSize(Math.min(12 * density, singleHeight * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
			paint.setFakeBoldText(i == choose);
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float yPos = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// For example, y 95 on a 270 px bar gives 95/270*27 = 9.5, which truncates to slot 9, "I".
		final int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Out-of-range slots from touches past the ends are ignored, and so is a repeat of the
			// current slot.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}
}
