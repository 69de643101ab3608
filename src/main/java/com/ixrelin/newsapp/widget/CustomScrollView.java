/*
 * Scroll view whose intercept hook always returns false, so touches go to child views first.
 */
package com.ixrelin.newsapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 新闻列表外的内容布局，不拦截触摸事件，滑动和上拉都交给里面的列表
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The view itself still scrolls only when no child consumes the gesture.
		return false;
	}
}
