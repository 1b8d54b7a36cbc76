/*
 * A ViewPager whose page dragging can be switched off through a flag checked when intercepting
 * touches.
 */
package com.pelderio.smartvideophone.circleimage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HK_BaseViewPager extends ViewPager
{
	private boolean swipeEnabled = true;
	
	public HK_BaseViewPager(Context context)
	{
		super(context);
	}
	
	public HK_BaseViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public final void enableSwipe()
	{
		this.swipeEnabled = true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (this.swipeEnabled)
		{
			return super.onInterceptTouchEvent(event);
		}
		else
		{
			// Not intercepting leaves touches to the child views, so the pager does not start a
			// drag.
			return false;
		}
	}
}
