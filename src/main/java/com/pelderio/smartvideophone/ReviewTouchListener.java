/*
 * Lets the user drag a view around the screen. On each move event the view shifts by the change in
 * the finger's raw screen position since the last event. downX and downY hold that last position
 * and are updated after every move.
 */
package com.pelderio.smartvideophone;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Drags the view with the finger, clamped to 0..screenWidth and 0..screenHeight.
 */
public final class ReviewTouchListener implements View.OnTouchListener
{
	public ReviewTouchListener(UI_Video ui)
    {
		this.ui = ui;
    }
	 
	public final boolean onTouch(View v, MotionEvent ev)
    {
        int action = ev.getAction();
        AppUtils.getInstance().logDebug("mOnTouchListener", "Touch:" + action);
        switch(action)
        {
		case MotionEvent.ACTION_DOWN:
		    // Raw screen coordinates stay fixed as the view moves, unlike coordinates relative to
		    // the view.
		    downX = (int)ev.getRawX();
		    downY = (int)ev.getRawY();
		    break;
		case MotionEvent.ACTION_MOVE:
		    int offsetX = (int)ev.getRawX() - downX;
		    int offsetY = (int)ev.getRawY() - downY;
		    int left = v.getLeft() + offsetX;
		    int top = v.getTop() + offsetY;
		    int right = v.getRight() + offsetX;
		    int bottom = v.getBottom() + offsetY;
		    // keep the view inside the bounds
		    if(left<0)
		    {
			   left = 0;
			   right = 0 + v.getWidth();
			}
		    // For example, with screenWidth 720 and a view 200 wide, a left of 600 gives a right
		    // of 800. That is clamped to right 720 and left 520, which keeps the width.
		    if(right>ui.screenWidth)
		    {
			   right = ui.screenWidth;
			   left = ui.screenWidth - v.getWidth();
			}
		    if(top<0)
		    {
			   top = 0;
			   bottom = 0 + v.getHeight();
			}
		    if(bottom>ui.screenHeight)
		    {
			   bottom = ui.screenHeight;
			   top = ui.screenHeight - v.getHeight();
			}
		    v.layout(left, top, right, bottom);
		    android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams)v.getLayoutParams();
		    layoutParams.setMargins(left, top, right, bottom);
		    v.setLayoutParams(layoutParams);
		    AppUtils.getInstance().logDebug("mOnTouchListener", "position："+left+", "+top+", "+right+", "+bottom);
		    downX = (int)ev.getRawX();
		    downY = (int)ev.getRawY();
		    break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
	}
    
    int downX;
    int downY;
    private UI_Video ui;
}
