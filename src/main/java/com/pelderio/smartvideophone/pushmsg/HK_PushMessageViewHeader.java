/*
 * Pull-to-refresh header view. The owner grows and shrinks the header through setVisibleHeight,
 * while setState switches the arrow, spinner and hint text between idle (0), release-to-refresh
 * (1) and refreshing (2). The arrow's rotation is animated only on a change of state. Calling
 * setState again with the current state does nothing, so callers may call it on every move.
 */
package com.pelderio.smartvideophone.pushmsg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelderio.smartvideophone.R;

public class HK_PushMessageViewHeader extends LinearLayout
{

    private Animation rotateUp;
    private Animation rotateDown;
    private final int rotateDuration = 180;
    private LinearLayout header;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;
    private int state = 0;


    public HK_PushMessageViewHeader(Context context)
    {
        super(context);
        init(context);
    }

    public HK_PushMessageViewHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        // Height 0 keeps the header hidden until the owner drags it open through setVisibleHeight.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        header = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.hk_pushmessage_listview_header, null);
        addView(header, lp);
        // Bottom gravity keeps the inflated header against the bottom edge while its height
        // changes.
        setGravity(Gravity.BOTTOM);

        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);

        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

	    // Both rotations pivot on the arrow's centre. setFillAfter keeps the arrow flipped after
	    // the 180 ms animation, so rotateDown must start from -180 to turn it back.
	    rotateUp = new RotateAnimation(0, -180,
	            Animation.RELATIVE_TO_SELF, 0.5f,
	            Animation.RELATIVE_TO_SELF, 0.5f);
	    rotateUp.setDuration(rotateDuration);
	    rotateUp.setFillAfter(true);
	    rotateDown = new RotateAnimation(-180, 0,
	            Animation.RELATIVE_TO_SELF, 0.5f,
	            Animation.RELATIVE_TO_SELF, 0.5f);
	    rotateDown.setDuration(rotateDuration);
	    rotateDown.setFillAfter(true);

    }

    /**
     * Returns the last laid-out height, so a value just passed to setVisibleHeight shows only
     * after the next layout pass.
     */
    public final int getVisibleHeight()
    {
        return header.getHeight();
    }

    public final void setState(int newState)
    {
        if (newState == state)
            return;

        // Only the refreshing state swaps the arrow for the progress bar; the other states show
        // the arrow and hide the spinner.
        if (newState == 2)
        {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
        }

        switch (newState)
        {
        case 0: // 闲置状态

            // Coming from state 1 the arrow is flipped up, so it is animated back down. Coming
            // from state 2 it had no animation, so it is only cleared.
            if (state == 1)
                arrowImage.startAnimation(rotateDown);
            if (state == 2)
                arrowImage.clearAnimation();
            hintText.setText("下拉刷新");
            break;
        case 1: // 返回刷新状态

            if (state != 1)
            {
                arrowImage.clearAnimation();
                arrowImage.startAnimation(rotateUp);
                hintText.setText("释放立即刷新");
            }
            break;
        case 2: //正在刷新状态

            hintText.setText("正在刷新...");
            break;
        default:
            break;
        }

        state = newState;
    }

    public final void setVisibleHeight(int height)
    {
        // Negative heights, such as from a drag above the starting point, are clamped to 0.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) header
                .getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);

    }

}
