/*
 * Vertical index bar that draws LETTERS in equal-height slots, highlights the slot under the
 * finger, and reports each newly touched letter to a listener. The touch position maps to a slot
 * index. The highlight clears when the finger lifts or the gesture is cancelled.
 */
package com.ixrelin.newsapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母栏，手指所在的字母通过OnTouchingLetterChangedListener通知
 */
public class MyLetterListView extends View {

	/**
	 * This is not the full alphabet: I, O, P, R, U and V are absent, which gives 20 slots.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L",
			"M", "N", "Q", "S", "T", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index of the highlighted letter, or -1 when there is none.
	 */
	private int choose = -1;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) LETTERS.length;
		paint.setTextSize(itemHeight * 0.6f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(45, 123, 216) : Color.DKGRAY);
			// The baseline sits at 80% of each slot and the text is 60% of the slot height.
			// Example: a height of 400 gives slots of 20, a text size of 12 and a first baseline
			// at 16.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: with a height of 400 and y at 130, 130 / 400 * 20 = 6.5 gives index 6, the
		// letter J. A y beyond either edge while dragging is ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		invalidate();
		// Every event is consumed, so the view keeps receiving the move and up events.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
